// Stand-in for the phone's own JSR 184 renderer: keeps an image's format and size only; the pixels are not kept.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format;
    private final int width;
    private final int height;

    public Image2D(int format, Object image) {
        if (!(image instanceof Image)) {
            throw new IllegalArgumentException("not an lcdui Image");
        }
        this.format = checkFormat(format);
        this.width = ((Image) image).getWidth();
        this.height = ((Image) image).getHeight();
    }

    public Image2D(int format, int width, int height, byte[] image) {
        this(format, width, height);
        if (image == null) {
            throw new NullPointerException();
        }
    }

    public Image2D(int format, int width, int height, byte[] pixels, byte[] palette) {
        this(format, width, height);
        if (pixels == null || palette == null) {
            throw new NullPointerException();
        }
    }

    private Image2D(int format, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        this.format = checkFormat(format);
        this.width = width;
        this.height = height;
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isMutable() {
        return false;
    }

    private static int checkFormat(int format) {
        if (format < ALPHA || format > RGBA) {
            throw new IllegalArgumentException("format " + format);
        }
        return format;
    }
}

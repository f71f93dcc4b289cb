// Stand-in for the phone's own JSR 184 renderer: keeps an image's size only; the format and pixels are not kept.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int ALPHA = 96;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int width;
    private final int height;

    public Image2D(int format, Object image) {
        this.width = ((Image) image).getWidth();
        this.height = ((Image) image).getHeight();
    }

    /**
     * Zero or negative sizes pass here; M3G throws.
     */
    public Image2D(int format, int width, int height, byte[] image) {
        this.width = width;
        this.height = height;
    }

    public Image2D(int format, int width, int height, byte[] pixels, byte[] palette) {
        this(format, width, height, pixels);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

// Stand-in for the phone's own JSR 184 renderer: keeps a sprite's appearance; image and crop are accepted and not kept; nothing is drawn.
package javax.microedition.m3g;

public class Sprite3D extends Node {
    private final Appearance appearance;

    /**
     * A null image passes here; M3G throws.
     */
    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.appearance = appearance;
    }

    public void setImage(Image2D image) {
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
    }
}

// Stand-in for the phone's own JSR 184 renderer: accepts a texture's image, filtering and blending and keeps nothing; nothing is drawn.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public static final int FILTER_LINEAR = 209;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_BLEND = 225;
    public static final int FUNC_DECAL = 226;
    public static final int FUNC_MODULATE = 227;
    public static final int FUNC_REPLACE = 228;

    public Texture2D(Image2D image) {
    }

    public void setFiltering(int levelFilter, int imageFilter) {
    }

    public void setBlending(int func) {
    }
}

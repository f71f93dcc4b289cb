// Stand-in for the phone's own JSR 184 renderer: keeps an appearance's textures, modes and layer; nothing is drawn.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private static final int TEXTURE_UNITS = 2;

    private final Texture2D[] textures = new Texture2D[TEXTURE_UNITS];
    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    private int layer;

    public void setTexture(int index, Texture2D texture) {
        checkUnit(index);
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        checkUnit(index);
        return textures[index];
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setLayer(int layer) {
        if (layer < -63 || layer > 63) {
            throw new IndexOutOfBoundsException("layer " + layer);
        }
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    private static void checkUnit(int index) {
        if (index < 0 || index >= TEXTURE_UNITS) {
            throw new IndexOutOfBoundsException();
        }
    }
}

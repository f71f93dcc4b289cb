// Stand-in for the phone's own JSR 184 renderer: keeps an appearance's textures; modes and layer are accepted and not kept; nothing is drawn.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private static final int TEXTURE_UNITS = 2;

    private final Texture2D[] textures = new Texture2D[TEXTURE_UNITS];

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setCompositingMode(CompositingMode compositingMode) {
    }

    public void setPolygonMode(PolygonMode polygonMode) {
    }

    public void setLayer(int layer) {
    }
}

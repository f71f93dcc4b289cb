// Stand-in for the phone's own JSR 184 renderer: keeps the texture coordinate arrays with their scale and bias; positions are accepted and not kept; nothing is drawn.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private static final int TEXTURE_UNITS = 2;

    private final VertexArray[] texCoords = new VertexArray[TEXTURE_UNITS];
    private final float[][] texScaleBias = new float[TEXTURE_UNITS][4];

    /**
     * Positions are dropped in this stub, unlike JSR 184, which keeps them for getPositions and
     * rendering.
     */
    public void setPositions(VertexArray positions, float scale, float[] bias) {
    }

    /**
     * This stub does not check the array's component count, unlike JSR 184, which throws
     * IllegalArgumentException.
     */
    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        this.texCoords[index] = texCoords;
        keepScaleBias(texScaleBias[index], texCoords, scale, bias);
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        copyScaleBias(texScaleBias[index], texCoords[index], scaleBias);
        return texCoords[index];
    }

    private static void keepScaleBias(float[] kept, VertexArray array, float scale, float[] bias) {
        for (int i = 0; i < 4; i++) {
            kept[i] = 0f;
        }
        if (array == null) {
            return;
        }
        int n = array.getComponentCount();
        kept[0] = scale;
        for (int i = 0; bias != null && i < n; i++) {
            kept[i + 1] = bias[i];
        }
    }

    private static void copyScaleBias(float[] kept, VertexArray array, float[] scaleBias) {
        if (array == null || scaleBias == null) {
            return;
        }
        int n = array.getComponentCount() + 1;
        System.arraycopy(kept, 0, scaleBias, 0, n);
    }
}

// Stand-in for the phone's own JSR 184 renderer: keeps the vertex arrays with their scale and bias; nothing is drawn.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private static final int TEXTURE_UNITS = 2;

    private VertexArray positions;
    private final float[] positionScaleBias = new float[4];
    private final VertexArray[] texCoords = new VertexArray[TEXTURE_UNITS];
    private final float[][] texScaleBias = new float[TEXTURE_UNITS][4];
    private VertexArray colors;
    private int defaultColor = 0xFFFFFFFF;

    public int getVertexCount() {
        if (positions != null) {
            return positions.getVertexCount();
        }
        if (colors != null) {
            return colors.getVertexCount();
        }
        for (int i = 0; i < TEXTURE_UNITS; i++) {
            if (texCoords[i] != null) {
                return texCoords[i].getVertexCount();
            }
        }
        return 0;
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        keepScaleBias(positionScaleBias, positions, scale, bias);
    }

    public VertexArray getPositions(float[] scaleBias) {
        copyScaleBias(positionScaleBias, positions, scaleBias);
        return positions;
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        checkUnit(index);
        this.texCoords[index] = texCoords;
        keepScaleBias(texScaleBias[index], texCoords, scale, bias);
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        checkUnit(index);
        copyScaleBias(texScaleBias[index], texCoords[index], scaleBias);
        return texCoords[index];
    }

    public void setColors(VertexArray colors) {
        this.colors = colors;
    }

    public VertexArray getColors() {
        return colors;
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    private static void checkUnit(int index) {
        if (index < 0 || index >= TEXTURE_UNITS) {
            throw new IndexOutOfBoundsException();
        }
    }

    private static void keepScaleBias(float[] kept, VertexArray array, float scale, float[] bias) {
        for (int i = 0; i < 4; i++) {
            kept[i] = 0f;
        }
        if (array == null) {
            return;
        }
        int n = array.getComponentCount();
        if (bias != null && bias.length < n) {
            throw new IllegalArgumentException();
        }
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
        if (scaleBias.length < n) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(kept, 0, scaleBias, 0, n);
    }
}

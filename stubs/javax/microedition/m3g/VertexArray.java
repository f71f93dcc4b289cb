// Stand-in for the phone's own JSR 184 renderer: keeps vertex attribute values (bytes or shorts); nothing is drawn.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    private final int numVertices;
    private final int numComponents;
    private final int componentSize;
    private byte[] bytes;
    private short[] shorts;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException();
        }
        this.numVertices = numVertices;
        this.numComponents = numComponents;
        this.componentSize = componentSize;
        if (componentSize == 1) {
            bytes = new byte[numVertices * numComponents];
        } else {
            shorts = new short[numVertices * numComponents];
        }
    }

    public int getVertexCount() {
        return numVertices;
    }

    public int getComponentCount() {
        return numComponents;
    }

    public int getComponentType() {
        return componentSize;
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        if (shorts == null) {
            throw new IllegalStateException("not a 16-bit array");
        }
        System.arraycopy(values, 0, shorts, firstVertex * numComponents, numVertices * numComponents);
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        if (bytes == null) {
            throw new IllegalStateException("not an 8-bit array");
        }
        System.arraycopy(values, 0, bytes, firstVertex * numComponents, numVertices * numComponents);
    }

    public void get(int firstVertex, int numVertices, short[] values) {
        if (shorts == null) {
            throw new IllegalStateException("not a 16-bit array");
        }
        System.arraycopy(shorts, firstVertex * numComponents, values, 0, numVertices * numComponents);
    }

    public void get(int firstVertex, int numVertices, byte[] values) {
        if (bytes == null) {
            throw new IllegalStateException("not an 8-bit array");
        }
        System.arraycopy(bytes, firstVertex * numComponents, values, 0, numVertices * numComponents);
    }
}

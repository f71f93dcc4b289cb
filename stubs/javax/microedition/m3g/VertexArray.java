// Stand-in for the phone's own JSR 184 renderer: keeps a vertex array's component count; the values are not kept; nothing is drawn.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    private final int numComponents;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        this.numComponents = numComponents;
    }

    public int getComponentCount() {
        return numComponents;
    }

    public void set(int firstVertex, int numVertices, short[] values) {
    }
}

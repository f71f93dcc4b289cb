// Stand-in for the phone's own JSR 184 renderer: keeps a mesh's vertex buffer, index buffer and appearance; nothing is drawn.
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer submesh;
    private Appearance appearance;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        if (vertices == null || submesh == null) {
            throw new NullPointerException();
        }
        this.vertices = vertices;
        this.submesh = submesh;
        this.appearance = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public IndexBuffer getIndexBuffer(int index) {
        check(index);
        return submesh;
    }

    public Appearance getAppearance(int index) {
        check(index);
        return appearance;
    }

    public void setAppearance(int index, Appearance appearance) {
        check(index);
        this.appearance = appearance;
    }

    public int getSubmeshCount() {
        return 1;
    }

    private void check(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }
    }
}

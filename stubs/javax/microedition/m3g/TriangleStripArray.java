// Stand-in for the phone's own JSR 184 renderer: keeps the strip indices and lengths; nothing is drawn.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    private final int[] indices;
    private final int[] stripLengths;

    public TriangleStripArray(int[] indices, int[] stripLengths) {
        this.indices = copy(indices);
        this.stripLengths = copy(stripLengths);
    }

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        int count = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            count += stripLengths[i];
        }
        this.indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = firstIndex + i;
        }
        this.stripLengths = copy(stripLengths);
    }

    private static int[] copy(int[] a) {
        int[] b = new int[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }
}

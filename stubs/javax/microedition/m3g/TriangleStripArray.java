// Stand-in for the phone's own JSR 184 renderer: accepts the strip indices and lengths and keeps nothing; nothing is drawn.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    /**
     * Unchecked here; M3G throws on null or too-short strips.
     */
    public TriangleStripArray(int[] indices, int[] stripLengths) {
    }
}

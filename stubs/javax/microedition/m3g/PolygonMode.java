// Stand-in for the phone's own JSR 184 renderer: accepts the culling, winding and shading settings and keeps nothing; nothing is drawn.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_NONE = 162;
    public static final int SHADE_SMOOTH = 165;
    public static final int WINDING_CW = 169;

    /**
     * Unchecked here; M3G rejects invalid modes.
     */
    public void setCulling(int mode) {
    }

    public void setShading(int mode) {
    }

    public void setWinding(int mode) {
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
    }
}

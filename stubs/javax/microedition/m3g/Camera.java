// Stand-in for the phone's own JSR 184 renderer: keeps the camera's projection type and parameters; nothing is drawn.
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int projection = GENERIC;
    private final float[] params = new float[4];

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        setProjection(PERSPECTIVE, fovy, aspectRatio, near, far);
    }

    public void setParallel(float height, float aspectRatio, float near, float far) {
        setProjection(PARALLEL, height, aspectRatio, near, far);
    }

    public int getProjection(float[] params) {
        if (params != null && projection != GENERIC) {
            if (params.length < 4) {
                throw new IllegalArgumentException();
            }
            System.arraycopy(this.params, 0, params, 0, 4);
        }
        return projection;
    }

    private void setProjection(int type, float a, float b, float near, float far) {
        projection = type;
        params[0] = a;
        params[1] = b;
        params[2] = near;
        params[3] = far;
    }
}

// Stand-in for the phone's own JSR 184 renderer: keeps the translation; orientation, scale and matrix are accepted and not kept; nothing is drawn.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float tx, ty, tz;

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public void getTranslation(float[] xyz) {
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    public void setScale(float sx, float sy, float sz) {
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
    }

    public void postRotate(float angle, float ax, float ay, float az) {
    }

    public void setTransform(Transform transform) {
    }
}

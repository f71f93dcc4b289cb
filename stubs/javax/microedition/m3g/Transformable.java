// Stand-in for the phone's own JSR 184 renderer: keeps translation, orientation, scale and matrix (T R S M); nothing is drawn.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float tx, ty, tz;
    private float sx = 1f, sy = 1f, sz = 1f;
    // orientation as a unit quaternion
    private float qx, qy, qz, qw = 1f;
    private final Transform matrix = new Transform();

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public void translate(float tx, float ty, float tz) {
        this.tx += tx;
        this.ty += ty;
        this.tz += tz;
    }

    public void getTranslation(float[] xyz) {
        if (xyz.length < 3) {
            throw new IllegalArgumentException();
        }
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    public void setScale(float sx, float sy, float sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public void scale(float sx, float sy, float sz) {
        this.sx *= sx;
        this.sy *= sy;
        this.sz *= sz;
    }

    public void getScale(float[] xyz) {
        if (xyz.length < 3) {
            throw new IllegalArgumentException();
        }
        xyz[0] = sx;
        xyz[1] = sy;
        xyz[2] = sz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        float[] q = quat(angle, ax, ay, az);
        qx = q[0];
        qy = q[1];
        qz = q[2];
        qw = q[3];
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        float[] r = quat(angle, ax, ay, az);
        setQuat(qw, qx, qy, qz, r[3], r[0], r[1], r[2]);
    }

    public void preRotate(float angle, float ax, float ay, float az) {
        float[] r = quat(angle, ax, ay, az);
        setQuat(r[3], r[0], r[1], r[2], qw, qx, qy, qz);
    }

    public void getOrientation(float[] angleAxis) {
        if (angleAxis.length < 4) {
            throw new IllegalArgumentException();
        }
        float x = qx, y = qy, z = qz, w = qw;
        if (w < 0f) {
            x = -x;
            y = -y;
            z = -z;
            w = -w;
        }
        double s = Math.sqrt(x * x + y * y + z * z);
        if (s == 0.0) {
            angleAxis[0] = 0f;
            angleAxis[1] = 0f;
            angleAxis[2] = 0f;
            angleAxis[3] = 0f;
            return;
        }
        // half angle = atan2(s, w), with s > 0 and w >= 0
        double half = 2.0 * atan(s / (Math.sqrt(s * s + w * w) + w));
        angleAxis[0] = (float) Math.toDegrees(2.0 * half);
        angleAxis[1] = (float) (x / s);
        angleAxis[2] = (float) (y / s);
        angleAxis[3] = (float) (z / s);
    }

    public void setTransform(Transform transform) {
        matrix.set(transform);
    }

    public void getTransform(Transform transform) {
        transform.set(matrix);
    }

    public void getCompositeTransform(Transform transform) {
        transform.setIdentity();
        transform.postTranslate(tx, ty, tz);
        transform.postRotateQuat(qx, qy, qz, qw);
        transform.postScale(sx, sy, sz);
        transform.postMultiply(matrix);
    }

    private static float[] quat(float angle, float ax, float ay, float az) {
        if (angle == 0f) {
            return new float[] {0f, 0f, 0f, 1f};
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0f) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        double half = Math.toRadians(angle) / 2.0;
        float s = (float) Math.sin(half) / len;
        return new float[] {ax * s, ay * s, az * s, (float) Math.cos(half)};
    }

    // orientation = a * b (Hamilton product), normalized
    private void setQuat(float aw, float ax, float ay, float az,
            float bw, float bx, float by, float bz) {
        float w = aw * bw - ax * bx - ay * by - az * bz;
        float x = aw * bx + ax * bw + ay * bz - az * by;
        float y = aw * by - ax * bz + ay * bw + az * bx;
        float z = aw * bz + ax * by - ay * bx + az * bw;
        float len = (float) Math.sqrt(w * w + x * x + y * y + z * z);
        qw = w / len;
        qx = x / len;
        qy = y / len;
        qz = z / len;
    }

    // arctangent for x >= 0 (CLDC 1.1 has no Math.atan)
    private static double atan(double x) {
        if (x > 1.0) {
            return Math.PI / 2.0 - atan(1.0 / x);
        }
        x = x / (1.0 + Math.sqrt(1.0 + x * x));
        x = x / (1.0 + Math.sqrt(1.0 + x * x));
        double x2 = x * x;
        double sum = x * (1.0 - x2 * (1.0 / 3 - x2 * (1.0 / 5 - x2 * (1.0 / 7 - x2 * (1.0 / 9 - x2 / 11)))));
        return 4.0 * sum;
    }
}

// Stand-in for the phone's own JSR 184 renderer: a real 4x4 matrix (row-major) with its math; nothing is drawn.
package javax.microedition.m3g;

public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public Transform(Transform transform) {
        set(transform);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    public void set(Transform transform) {
        if (transform == null) {
            setIdentity();
        } else {
            System.arraycopy(transform.m, 0, m, 0, 16);
        }
    }

    public void set(float[] matrix) {
        if (matrix.length < 16) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        if (matrix.length < 16) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void invert() {
        double[] a = new double[16];
        double[] b = new double[16];
        for (int i = 0; i < 16; i++) {
            a[i] = m[i];
            b[i] = (i % 5 == 0) ? 1.0 : 0.0;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int r = col + 1; r < 4; r++) {
                if (Math.abs(a[r * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
                    pivot = r;
                }
            }
            double p = a[pivot * 4 + col];
            if (p == 0.0) {
                throw new ArithmeticException("singular transform");
            }
            if (pivot != col) {
                for (int c = 0; c < 4; c++) {
                    double t = a[col * 4 + c];
                    a[col * 4 + c] = a[pivot * 4 + c];
                    a[pivot * 4 + c] = t;
                    t = b[col * 4 + c];
                    b[col * 4 + c] = b[pivot * 4 + c];
                    b[pivot * 4 + c] = t;
                }
            }
            for (int c = 0; c < 4; c++) {
                a[col * 4 + c] /= p;
                b[col * 4 + c] /= p;
            }
            for (int r = 0; r < 4; r++) {
                double f = a[r * 4 + col];
                if (r != col && f != 0.0) {
                    for (int c = 0; c < 4; c++) {
                        a[r * 4 + c] -= f * a[col * 4 + c];
                        b[r * 4 + c] -= f * b[col * 4 + c];
                    }
                }
            }
        }
        for (int i = 0; i < 16; i++) {
            m[i] = (float) b[i];
        }
    }

    public void transpose() {
        for (int r = 0; r < 4; r++) {
            for (int c = r + 1; c < 4; c++) {
                float t = m[r * 4 + c];
                m[r * 4 + c] = m[c * 4 + r];
                m[c * 4 + r] = t;
            }
        }
    }

    public void postMultiply(Transform transform) {
        multiply(transform.m);
    }

    public void postScale(float sx, float sy, float sz) {
        for (int r = 0; r < 4; r++) {
            m[r * 4] *= sx;
            m[r * 4 + 1] *= sy;
            m[r * 4 + 2] *= sz;
        }
    }

    public void postTranslate(float tx, float ty, float tz) {
        for (int r = 0; r < 4; r++) {
            m[r * 4 + 3] += m[r * 4] * tx + m[r * 4 + 1] * ty + m[r * 4 + 2] * tz;
        }
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0f) {
            return;
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0f) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        float x = ax / len;
        float y = ay / len;
        float z = az / len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float t = 1f - c;
        float[] r = {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0f,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0f,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0f,
            0f, 0f, 0f, 1f
        };
        multiply(r);
    }

    public void postRotateQuat(float qx, float qy, float qz, float qw) {
        float len = (float) Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
        if (len == 0f) {
            throw new IllegalArgumentException("zero quaternion");
        }
        float x = qx / len;
        float y = qy / len;
        float z = qz / len;
        float w = qw / len;
        float[] r = {
            1f - 2f * (y * y + z * z), 2f * (x * y - z * w), 2f * (x * z + y * w), 0f,
            2f * (x * y + z * w), 1f - 2f * (x * x + z * z), 2f * (y * z - x * w), 0f,
            2f * (x * z - y * w), 2f * (y * z + x * w), 1f - 2f * (x * x + y * y), 0f,
            0f, 0f, 0f, 1f
        };
        multiply(r);
    }

    public void transform(float[] vectors) {
        if (vectors.length % 4 != 0) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < vectors.length; i += 4) {
            float x = vectors[i];
            float y = vectors[i + 1];
            float z = vectors[i + 2];
            float w = vectors[i + 3];
            for (int r = 0; r < 4; r++) {
                vectors[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
            }
        }
    }

    // this = this * b
    private void multiply(float[] b) {
        float[] res = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                res[r * 4 + c] = m[r * 4] * b[c] + m[r * 4 + 1] * b[4 + c]
                        + m[r * 4 + 2] * b[8 + c] + m[r * 4 + 3] * b[12 + c];
            }
        }
        System.arraycopy(res, 0, m, 0, 16);
    }
}

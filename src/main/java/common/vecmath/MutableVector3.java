/*
 * Mutable 3D vector for scratch math: each method overwrites this vector's x, y and z in place,
 * either from its own values (subtract, scale, negate, normalize) or from other vectors through
 * set, so one instance can be reused across steps as lookAt does.
 */
package common.vecmath;

public class MutableVector3 extends Vector3 {

   public MutableVector3() {
   }

   public MutableVector3(float x, float y, float z) {
      super(x, y, z);
   }

   public MutableVector3(Vector3 v) {
      super(v);
   }

   public MutableVector3(float[] v) {
      super(v);
   }

   public void subtract(Vector3 v) {
      x -= v.x;
      y -= v.y;
      z -= v.z;
   }

   public void scale(float s) {
      x *= s;
      y *= s;
      z *= s;
   }

   public float length() {
      return (float)Math.sqrt(x * x + y * y + z * z);
   }

   // A zero vector is left as it is.
   public void normalize() {
      float len = length();
      // The strict test skips the division, so a zero vector never gets NaN components.
      if(len > 0.0F) {
         scale(1.0F / len);
      }

   }

   public void negate() {
      x = -x;
      y = -y;
      z = -z;
   }

   public void setNegated(Vector3 v) {
      set(-v.x, -v.y, -v.z);
   }

   // this = a - b
   public void setDifference(Vector3 a, Vector3 b) {
      set(a.x - b.x, a.y - b.y, a.z - b.z);
   }

   // this = a x b
   public void setCross(Vector3 a, Vector3 b) {
      set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
   }

   // this = a + (b - a) * t
   public void lerp(Vector3 a, Vector3 b, float t) {
      set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
   }
}

/*
 * A mutable three-component float vector whose public fields callers read and write directly; set
 * and add change it in place, while the copy constructors take the values once and keep no link to
 * their source.
 */
package common.vecmath;

public class Vector3 {
   public float x;
   public float y;
   public float z;

   public Vector3() {
   }

   public Vector3(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public Vector3(Vector3 v) {
      this(v.x, v.y, v.z);
   }

   /**
    * Reads only elements 0 to 2, so longer arrays are fine and shorter ones throw
    * ArrayIndexOutOfBoundsException.
    */
   public Vector3(float[] v) {
      this(v[0], v[1], v[2]);
   }

   public void set(Vector3 v) {
      x = v.x;
      y = v.y;
      z = v.z;
   }

   public void set(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public void add(Vector3 v) {
      x += v.x;
      y += v.y;
      z += v.z;
   }

   public String toString() {
      return (new StringBuffer()).append("(").append(x).append(", ").append(y).append(", ").append(z).append(")").toString();
   }
}

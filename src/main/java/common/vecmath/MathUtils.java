package common.vecmath;

public class MathUtils {
   private static final float HALF_PI = 1.5707964F;
   private static final float PI = 3.1415927F;

   public static int abs(int v) {
      return v < 0 ? -v : v;
   }

   public static float abs(float v) {
      return v < 0.0F ? -v : v;
   }

   public static int round(float v) {
      // Halves round up, towards positive infinity: 2.5 gives 3 and -2.5 gives -2.
      return (int)Math.floor(v + 0.5F);
   }

   public static int clamp(int v, int min, int max) {
      return v < min ? min : (v > max ? max : v);
   }

   public static float clamp(float v, float min, float max) {
      return v < min ? min : (v > max ? max : v);
   }

   // Signed angle in degrees about the Y axis that turns b onto a in the XZ plane.
   public static float angleBetween(Vector3 a, Vector3 b) {
      float rad = atan2(b.z * a.x - b.x * a.z, b.x * a.x + b.z * a.z);
      return (float)Math.toDegrees(rad);
   }

   // CLDC 1.1 has no Math.atan2.
   public static float atan2(float y, float x) {
      float ax = abs(x);
      float ay = abs(y);
      // With both zero there is no direction, so 0 is returned rather than dividing by zero.
      if(ax == 0.0F && ay == 0.0F) {
         return 0.0F;
      } else {
         // The polynomial holds only for 0..1, so when |y| > |x| it uses atan(v) = pi/2 -
         // atan(1/v).
         float a = ay <= ax ? atan(ay / ax) : HALF_PI - atan(ax / ay);
         if(x < 0.0F) {
            // In the left half-plane the angle is mirrored, so the result spans -pi..pi.
            a = PI - a;
         }

         return y < 0.0F ? -a : a;
      }
   }

   // Polynomial arctangent for 0 <= v <= 1 (Abramowitz and Stegun 4.4.49, error below 1e-5 rad).
   private static float atan(float v) {
      float v2 = v * v;
      return v * (0.999866F + v2 * (-0.3302995F + v2 * (0.180141F + v2 * (-0.085133F + v2 * 0.0208351F))));
   }
}

package common.vecmath;

public class MatrixUtils {

   // The translation column of a row-major 4x4 matrix.
   public static MutableVector3 toVector(float[] m) {
      return new MutableVector3(m[3], m[7], m[11]);
   }
}

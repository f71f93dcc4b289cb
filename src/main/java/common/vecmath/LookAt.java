package common.vecmath;

import javax.microedition.m3g.Transform;

public class LookAt {

   // Camera transform at position looking at target: M3G cameras look down their local -Z with +Y up.
   public static Transform lookAt(Vector3 position, Vector3 target) {
      MutableVector3 forward = new MutableVector3();
      forward.setDifference(target, position);
      forward.normalize();
      if(forward.length() == 0.0F) {
         forward.set(0.0F, 0.0F, -1.0F);
      }

      MutableVector3 right = new MutableVector3();
      right.setCross(forward, new Vector3(0.0F, 1.0F, 0.0F));
      if(right.length() < 1.0E-4F) {
         // Looking straight down or up: the top of the view points to -Z.
         right.setCross(forward, new Vector3(0.0F, 0.0F, -1.0F));
      }

      right.normalize();
      MutableVector3 up = new MutableVector3();
      up.setCross(right, forward);
      float[] m = new float[]{right.x, up.x, -forward.x, position.x, right.y, up.y, -forward.y, position.y, right.z, up.z, -forward.z, position.z, 0.0F, 0.0F, 0.0F, 1.0F};
      Transform t = new Transform();
      t.set(m);
      return t;
   }
}

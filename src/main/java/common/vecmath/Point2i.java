/*
 * A mutable integer pair; MapCoords uses it for map cells.
 */
package common.vecmath;

public class Point2i {
   public int x;
   public int y;

   public Point2i(int x, int y) {
      this.x = x;
      this.y = y;
   }
}

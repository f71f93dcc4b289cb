/*
 * Keeps one Random seeded with the clock at class load, plus an empty debugLog hook.
 */
package common.misc;

import java.util.Random;

public class RandomUtil {
   private static Random random = new Random(System.currentTimeMillis());

   private RandomUtil() {
   }

   public static final int nextRandomInt() {
      return random.nextInt();
   }

   public static void debugLog(String iMsg) {
   }
}

/*
 * Sorts long arrays in place in ascending order with an iterative quicksort that uses a
 * median-of-three pivot and keeps the bounds of pending partitions on a fixed int stack.
 * Partitions no larger than insertionThreshold are never pushed. When finishWithInsertion is set,
 * one insertion sort over the whole range then orders those pieces. All calls share the static
 * stack and settings.
 */
package common.misc;

public class LongArraySorter {
   /**
    * Holds lo/hi pairs of pending partitions, two slots per partition.
    */
   private static int STACK_SIZE = 1024;
   private static int[] stack;
   /**
    * With finishWithInsertion false, partitions of this size or smaller stay unsorted.
    */
   public static int insertionThreshold;
   public static boolean finishWithInsertion;

   // Iterative quicksort; partitions no larger than insertionThreshold are left for the final insertion sort
   public static void quickSort(long[] items, int left, int right) {
      int sp = -1;
      if(right <= left) {
         return;
      }

      ++sp;
      stack[sp] = left;
      ++sp;
      stack[sp] = right;

      while(sp > 0) {
         int hi = stack[sp];
         int lo = stack[sp - 1];
         sp -= 2;
         int k = lo + 1;
         int median = lo + hi >> 1;
         int pivotIndex;
         // Median of three
         if(items[k] <= items[hi]) {
            if(items[hi] <= items[median]) {
               pivotIndex = hi;
            } else if(items[k] <= items[median]) {
               pivotIndex = median;
            } else {
               pivotIndex = k;
            }
         } else if(items[k] <= items[median]) {
            pivotIndex = k;
         } else if(items[hi] <= items[median]) {
            pivotIndex = median;
         } else {
            pivotIndex = hi;
         }

         // The pivot is parked at hi, so the scans work on lo to hi-1.
         long pivotValue = items[pivotIndex];
         items[pivotIndex] = items[hi];
         items[hi] = pivotValue;

         // i moves up past values below the pivot, and j moves down to a value no greater than it.
         int i = lo - 1;
         int j = hi;
         while(true) {
            ++i;
            if(items[i] < pivotValue) {
               continue;
            }

            while(j != 0) {
               --j;
               if(items[j] <= pivotValue) {
                  break;
               }
            }

            long temp = items[i];
            items[i] = items[j];
            items[j] = temp;
            if(i >= j) {
               // Undo the last swap and move the pivot into place
               temp = items[j];
               items[j] = items[i];
               items[i] = items[hi];
               items[hi] = temp;
               // Example: with threshold 10, a left side where i - lo is 10 is not pushed and is
               // left for the insertion pass.
               if(i - lo > insertionThreshold) {
                  ++sp;
                  stack[sp] = lo;
                  ++sp;
                  stack[sp] = i - 1;
               }

               if(hi - i > insertionThreshold) {
                  ++sp;
                  stack[sp] = i + 1;
                  ++sp;
                  stack[sp] = hi;
               }
               break;
            }
         }
      }

      // Each unpushed piece already lies within its final range, so this pass only orders elements
      // inside those small ranges.
      if(finishWithInsertion) {
         insertionSort(items, left, right);
      }

   }

   public static final void insertionSort(long[] items, int left, int right) {
      for(int i = left + 1; i <= right; ++i) {
         int j;
         for(j = i; j > left && items[j] < items[j - 1]; --j) {
            long temp = items[j];
            items[j] = items[j - 1];
            items[j - 1] = temp;
         }
      }

   }

   /**
    * Empty and one-element arrays return at once through the right <= left check.
    */
   public static void sort(long[] items) {
      quickSort(items, 0, items.length - 1);
   }

   static {
      stack = new int[STACK_SIZE];
      insertionThreshold = 10;
      finishWithInsertion = true;
   }
}

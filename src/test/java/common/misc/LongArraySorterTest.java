/*
 * Compares LongArraySorter with Arrays.sort on five input shapes at sizes from empty up to 20000,
 * with a fixed seed so a failure repeats.
 */
package common.misc;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class LongArraySorterTest {

    @Test
    public void sortsAscending() {
        Random random = new Random(7);
        int[] sizes = {0, 1, 2, 3, 10, 11, 12, 57, 1000, 20000};
        for (int size : sizes) {
            long[][] inputs = new long[5][size];
            for (int i = 0; i < size; i++) {
                inputs[0][i] = random.nextLong();
                inputs[1][i] = random.nextInt(4) - 2;
                inputs[2][i] = i * 3L;
                // The count down in the high bits makes each array strictly descending; i stays
                // below 65536, so the low bits never spill into them.
                inputs[3][i] = (long) (size - i) << 16 | i;
                inputs[4][i] = 9;
            }
            for (int k = 0; k < inputs.length; k++) {
                long[] expected = inputs[k].clone();
                Arrays.sort(expected);
                LongArraySorter.sort(inputs[k]);
                assertArrayEquals("size " + size + " input " + k, expected, inputs[k]);
            }
        }
    }
}

/*
 * Tables the results of IntMath.divide and IntMath.log2 under every RoundingMode, covering signs,
 * ties, exact cases and the int limits, and checks which inputs throw. M orders the modes as the
 * columns of the tables.
 */
package c.e.d.c;

import static java.math.RoundingMode.*;
import static org.junit.Assert.*;

import java.math.RoundingMode;

import org.junit.Test;

public class IntRoundingTest {
    static final RoundingMode[] M = {UP, DOWN, CEILING, FLOOR, HALF_UP, HALF_DOWN, HALF_EVEN};

    @Test
    public void divideUnderEachMode() {
        // For 7 / 2 the exact 3.5 is a tie: HALF_UP gives 4, HALF_DOWN 3, and HALF_EVEN 4 because
        // 3 is odd, while 5 / 2 gives 2 under HALF_EVEN.
        int[][] rows = { // n, d, then UP DOWN CEILING FLOOR HALF_UP HALF_DOWN HALF_EVEN
                {7, 2, 4, 3, 4, 3, 4, 3, 4}, {5, 2, 3, 2, 3, 2, 3, 2, 2},
                {-7, 2, -4, -3, -3, -4, -4, -3, -4}, {7, -2, -4, -3, -3, -4, -4, -3, -4},
                {-5, 2, -3, -2, -2, -3, -3, -2, -2}, {8, 3, 3, 2, 3, 2, 3, 3, 3},
                {-8, 3, -3, -2, -2, -3, -3, -3, -3}, {7, 3, 3, 2, 3, 2, 2, 2, 2},
                {-7, -3, 3, 2, 3, 2, 2, 2, 2}, {-1, 4, -1, 0, 0, -1, 0, 0, 0},
                {Integer.MAX_VALUE, 2, 1 << 30, (1 << 30) - 1, 1 << 30, (1 << 30) - 1, 1 << 30, (1 << 30) - 1, 1 << 30}};
        for (int[] r : rows) {
            for (int m = 0; m < M.length; m++) {
                assertEquals(r[0] + "/" + r[1] + " " + M[m], r[2 + m], IntMath.divide(r[0], r[1], M[m]));
            }
            // Every row here leaves a remainder, so UNNECESSARY must throw.
            assertThrows(ArithmeticException.class, () -> IntMath.divide(r[0], r[1], UNNECESSARY));
        }
        // Exact quotients, zero included, give the same answer under all modes.
        int[][] exact = {{6, 3, 2}, {-6, 3, -2}, {-6, -3, 2}, {0, 5, 0}};
        for (int[] r : exact) {
            for (RoundingMode m : RoundingMode.values()) {
                assertEquals(r[2], IntMath.divide(r[0], r[1], m));
            }
        }
        assertThrows(NullPointerException.class, () -> IntMath.divide(7, 2, null));
        assertThrows(ArithmeticException.class, () -> IntMath.divide(7, 0, DOWN));
    }

    @Test
    public void log2UnderEachMode() {
        int[][] rows = { // x, floor, ceiling, half
                {1, 0, 0, 0}, {2, 1, 1, 1}, {3, 1, 2, 2}, {5, 2, 3, 2}, {6, 2, 3, 3}, {8, 3, 3, 3},
                {11, 3, 4, 3}, {12, 3, 4, 4}, {1024, 10, 10, 10}, {1 << 30, 30, 30, 30},
                {1518500249, 30, 31, 30}, {1518500250, 30, 31, 31}, {Integer.MAX_VALUE, 30, 31, 31}};
        for (int[] r : rows) {
            for (int m = 0; m < M.length; m++) {
                // The index maps UP and CEILING to the ceiling column (m = 0 and 2 give 2), DOWN
                // and FLOOR to the floor column (m = 1 and 3 give 1), and the half modes to column
                // 3.
                assertEquals(r[0] + " " + M[m], r[m > 3 ? 3 : 2 - m % 2], IntMath.log2(r[0], M[m]));
            }
            // Floor equals ceiling only for powers of two, the one case UNNECESSARY accepts.
            if (r[1] == r[2]) {
                assertEquals(r[1], IntMath.log2(r[0], UNNECESSARY));
            } else {
                assertThrows(ArithmeticException.class, () -> IntMath.log2(r[0], UNNECESSARY));
            }
        }
        for (int x : new int[]{0, -1, Integer.MIN_VALUE}) {
            assertThrows(IllegalArgumentException.class, () -> IntMath.log2(x, FLOOR));
        }
    }
}

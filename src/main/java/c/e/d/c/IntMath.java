/*
 * Integer division and base-2 logarithm with a chosen RoundingMode. divide truncates with Java's /
 * operator, then uses the remainder and the sign of the exact quotient to decide whether to step
 * one unit away from zero. log2 works from the position of the highest set bit found by
 * Integer.numberOfLeadingZeros, adding one when the mode and the lower bits call for it. Neither
 * method keeps any state.
 */
package c.e.d.c;

import java.math.RoundingMode;

/** Rounding operations on {@code int} values. */
public final class IntMath {
  /** Divides {@code numerator} by {@code denominator}, rounding according to {@code mode}. */
public static int divide(int numerator, int denominator, RoundingMode mode) {
    // throw null raises a NullPointerException, so a null mode fails before any arithmetic is
    // done.
    if (mode == null) {
      throw null;
    }
    if (denominator == 0) {
      throw new ArithmeticException("/ by zero");
    }
    // Java int division truncates toward zero, so q is already the DOWN result, and r takes the
    // sign of numerator. For example, -7 / 2 gives q = -3 and r = -1.
    int q = numerator / denominator;
    // r == 0 means the division is exact, so every mode, UNNECESSARY included, returns q.
    int r = numerator - denominator * q;
    if (r == 0) {
      return q;
    }

    // -1 if the exact quotient is negative, 1 otherwise
    int signum = ((numerator ^ denominator) >> 31) | 1;

    // Since r and denominator are nonzero, r = numerator % denominator != 0
    // Placing the meaning of each of the RoundingMode constants into
    // conditions:
    //   - UNNECESSARY: r != 0 here, so rounding is necessary and it throws.
    //   - UP: The rounding direction (increaseMagnitude does what we want).
    //   - DOWN: No rounding.
    //   - CEILING: Round toward positive infinity.  Rounding will be done
    //              only when the result will be positive, in which case we
    //              should perform the action required by the UP rounding mode.
    //   - FLOOR: Round toward negative infinity.  Rounding should be done when
    //            the result will be negative, in which case we should perform
    //            the action required by the UP rounding mode.
    //   - HALF_UP, HALF_DOWN, HALF_EVEN: The rounding depends on the
    //                                    relationship of 2 * r to denominator.
    // Here we determine which of these conditions holds and store the result
    // into increaseMagnitude.
    boolean increaseMagnitude;
    switch (mode) {
      case UNNECESSARY:
        if (r != 0) {
          throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
        // fall through
      case DOWN:
        increaseMagnitude = false;
        break;
      case UP:
        increaseMagnitude = true;
        break;
      case CEILING:
        // For 7 / 2, q = 3 and signum = 1, so CEILING gives 4; for -7 / 2 it keeps q = -3.
        increaseMagnitude = signum > 0;
        break;
      case FLOOR:
        // For -7 / 2, signum = -1, so FLOOR steps to -4; for 7 / 2 it keeps 3.
        increaseMagnitude = signum < 0;
        break;
        
      case HALF_DOWN:
      case HALF_UP:
      case HALF_EVEN:
        // This compares |r| with the distance to the next multiple. For 7 / 2, |r| = 1 and 2 - 1 =
        // 1, so the difference is 0 (a tie). For 8 / 3 the difference is 2 - 1 = 1, so it rounds
        // away from zero.
        int absRcmpAbsDistMinusAbsR = Math.abs(r) - (Math.abs(denominator) - Math.abs(r));
        if (absRcmpAbsDistMinusAbsR == 0) { // exactly half way
          // On a tie, HALF_EVEN moves away from zero only when q is odd. So 5 / 2 stays 2, while 7
          // / 2 becomes 4.
          increaseMagnitude =
              (mode == RoundingMode.HALF_UP)
                  | ((mode == RoundingMode.HALF_EVEN) & ((q & 1) != 0));
        } else {
          // Away from a tie, all three half modes agree: a remainder over half the divisor moves
          // away from zero, and one under half keeps q. For 7 / 3, |r| = 1 and 3 - 1 = 2, so the
          // result stays 2.
          increaseMagnitude = absRcmpAbsDistMinusAbsR > 0;
        }
        break;
        
      default:
        throw new AssertionError();
    }
    // Adding signum steps one unit away from zero. For example, -7 / 2 with UP gives -3 + -1 = -4.
    return increaseMagnitude ? q + signum : q;
  }

  /**
   * Returns the base-2 logarithm of {@code x}, rounded according to the specified rounding mode.
   *
   * @throws IllegalArgumentException if {@code x <= 0}
   * @throws ArithmeticException if {@code mode} is {@link RoundingMode#UNNECESSARY} and {@code x}
   *     is not a power of two
   */
  public static int log2(int x, RoundingMode mode) {
    // Checked before the switch, so a bad x throws IllegalArgumentException whatever the mode.
    if (x <= 0) {
      throw new IllegalArgumentException("x (" + x + ") must be > 0");
    }
    // A null mode makes this switch throw NullPointerException.
    switch (mode) {
      case UNNECESSARY:
        // Clearing the lowest set bit leaves zero only for a power of two. For example, 8 & 7 = 0,
        // but 12 & 11 = 8.
        boolean isPowerOfTwo = (x - 1 & x) == 0;
        if (!isPowerOfTwo) {
          throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
        // fall through
      case FLOOR:
      case DOWN:
        // This is the index of the highest set bit. For x = 10 there are 28 leading zeros, giving
        // 3.
        return 31 - Integer.numberOfLeadingZeros(x);

      case CEILING:
      case UP:
        // Using x - 1 makes exact powers of two return their own exponent. For x = 8, nlz(7) = 29
        // gives 3. For x = 9, nlz(8) = 28 gives 4. For x = 1, nlz(0) = 32 gives 0.
        return 32 - Integer.numberOfLeadingZeros(x - 1);

      // All three half modes share one answer here, so HALF_EVEN needs no separate tie rule.
      case HALF_DOWN:
      case HALF_UP:
      case HALF_EVEN:
        int leadingZeros = Integer.numberOfLeadingZeros(x);
        // cmp is negative when the logarithm has to be rounded up
        int cmp = (-1257966797 >>> leadingZeros) - x;
        int logFloor = 31 - leadingZeros;
        // The sign bit of cmp becomes 1 exactly when it is negative, which adds one to the floor.
        return logFloor + (cmp >>> (Integer.SIZE - 1));
        
      default:
        throw new AssertionError();
    }
  }
}

package com.jalronex.geometry.precision;

/**
 * Keeps the leading bits shared by every double passed to setValue.
 */
public class DoubleBitTracker
{
  /**
   * Get the prefix length of two integers
   */
  public static int commonPrefixLength(long n1, long n2)
  {
    int count = 0;
    // Scans from bit 52 down to bit 0. The count stops at the first bit that differs.
    for (int bit = 52; bit >= 0; bit--) {
      int b1 = bitAt(n1, bit);
      int b2 = bitAt(n2, bit);
      if (b1 != b2) {
        return count;
      }
      count ++;
    }
    return 52;
  }
  public static long exponentOf(long n) {
    // The arithmetic shift keeps the sign bit and the 11 exponent bits, so values of opposite sign
    // give different results.
    return n >> 52;
  }

  public static long maskBits(long n, int numBits)
  {
    // Clears the low numBits bits. For example, numBits 3 turns 0b1111 into 0b1000.
    long mask = (0xFFFFFFFFFFFFFFFFL) ^ ((1L << numBits) - 1);
    return n & mask;
  }

  public static int bitAt(long n, int i)
  {
    return (n & (1L<<i)) == 0 ? 0 : 1;
  }


  private long exponent;
  private boolean first = true;
  private int commonBits = 53;
  private long bits = 0;

  public DoubleBitTracker() {}

  public double getValue()
  {
    return Double.longBitsToDouble(bits);
  }

  public void setValue(double x)
  {
    long bitsX = Double.doubleToLongBits(x);
    // execute init logic on first value
    if (first) {
      bits = bitsX;
      exponent = exponentOf(bits);
      first = false;
      return;

    }
    else {
      long expDifference = exponentOf(bitsX) - exponent;

      // if exponents are not equal, common value is zero
      if (expDifference != 0) {
        // All-zero bits decode as 0.0.
        bits = 0;
        return;
      }
    }
    // both values have the same exponent
    // compute the prefix that is common to both values
    commonBits = commonPrefixLength(bits, bitsX);

    // Keeps the sign, the exponent and commonBits further bits. For example, commonBits 40 drops
    // 64 - 52 = 12 low bits.
    int numDroppedBits = (64 - (commonBits + 12));
    bits = maskBits(bits, numDroppedBits);
  }


}

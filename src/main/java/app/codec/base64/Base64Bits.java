package app.codec.base64;

public final class Base64Bits {
  /** maps a 6 bit value to its character in the URL safe alphabet */
  public static byte encodeChar (int bits) {
    final int A='A';
    final int a='a';
    final int zer='0';
    int dsH='-';
    int usc='_';
    int bup=lessThanMask(bits,26);
    int bdn=greaterThanMask(bits,25)&lessThanMask(bits,52);
    int bdi=greaterThanMask(bits,51)&lessThanMask(bits,62);
    int bdh=equalMask(bits,62);
    int bsl=equalMask(bits,63);
    int wd=0;
    wd |= select(bup, bits+A-0,0);
    wd |= select(bdn, bits+a-26,0);
    wd |= select(bdi,bits+zer-52,0);
    wd |= select(bdh,dsH,0);
    wd |= select(bsl,usc,0);
    return (byte) wd;
  }
  /** 1 if a equals b, 0 otherwise. */
  public static int equalMask (int a, int b) {
    // fol has its sign bit set only when a^b is zero.
    int eor = a^b;
    int nzr = eor-1;
    int fol = nzr & ~eor;
		return fol >>> 31;
  }
  /** 1 if a is greater than b, 0 otherwise. */
  public static int greaterThanMask (int a, int b) {
    // Subtracting in long cannot overflow. The sign bit is set exactly when a > b.
    return (int) (((long) b - a) >>> 63);
  }
  /** 1 if a is less than b, 0 otherwise. */
  public static int lessThanMask (int a, int b) {
		return (int) (((long) a - b) >>> 63);
  }
  /** chooses bit when bitValue is 1, otherIfClear when it is 0. */
  public static int select (int bitValue, int bit, int otherIfClear) {
    // bitValue must be 0 or 1.
    int mask = bitValue-1; // 0 when set, -1 when clear
    return (bit & ~mask)|(otherIfClear & mask);
  }
}; // Base64Bits

/*
 * Holds non-null Base64 text and decodes it on demand. Text is read as UTF-8 bytes and taken four
 * alphabet characters at a time, each mapped to a sextet with the branch-free masks from
 * Base64Bits. Either alphabet's 62nd and 63rd characters are accepted.
 */
package app.codec.base64;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

/** A base 64 encoded string */
public class Base64Value implements Serializable {
  public final String value;
  public Base64Value (/* not null */ String v) {
    if (v==null) 
      throw new IllegalArgumentException ("The Base64 value must not be null");
    value=v;
  }
  /** the Base64 encoded value */
  public String toString () {
    return value;
  }
  /** Decodes the Base64 value as a big integer */
  public BigInteger toBigInteger () {
    // Sign 1 keeps the result non-negative; empty text decodes to zero.
    return new BigInteger (1,decode());
  }
  /**
   * Decodes the Base64 value as a binary array.
   */
  public byte[] decode () {
    String v=this.value;
    if (v==null || v.isEmpty()) return new byte[] {};
    byte[] acars=v.getBytes (Base64Constants.utf8Charset);
    int len=acars.length;
    // Upper bound of six bits per character. For example, 7 characters give 42 bits, which is 5
    // bytes; skipped characters make the real output shorter, hence the final copy.
    long lblen=len*6L>>3;
    int blen=(int) lblen;
    if (blen!=lblen)
      throw new IllegalArgumentException (lblen+" cannot be cast to int without changing its value.");
    byte[] binary=new byte[blen];
    int index=0;
    int pos=0;
    while (index<acars.length) {
      int n=0;
      int k=0;
      while (n<4 && index<len) {
        int c=acars[index++];
        final int miUC='A'-1, // include A
        mxUC='Z'+1,
        miLC='a'-1, // include a
        mxLC='z'+1,
        miDI='0'-1, // include 0
        mxDI='9'+1,
        A =   'A',
        a =   'a',
        zero= '0',
        plus= '+',
        dash= '-',
        underscore='_',
        slash= '/';
        int bup=Base64Bits.greaterThanMask(c,miUC)&Base64Bits.lessThanMask(c,mxUC);
        int bdn=Base64Bits.greaterThanMask(c,miLC)&Base64Bits.lessThanMask(c,mxLC);
        int bdi=Base64Bits.greaterThanMask(c,miDI)&Base64Bits.lessThanMask(c,mxDI);
        int bdh=Base64Bits.equalMask(c,dash)|Base64Bits.equalMask(c,plus);
        int bsl=Base64Bits.equalMask(c,underscore)|Base64Bits.equalMask(c,slash);
        // select substitutes the condition, something, else
        int wd=0;
        wd |= Base64Bits.select(bup, c-A,0);
        wd |= Base64Bits.select(bdn, 26+(c-a),0);
        wd |= Base64Bits.select(bdi,52+(c-zero),0);
        wd |= Base64Bits.select(bdh,62,0);
        wd |= Base64Bits.select(bsl,63,0);
        // If no range matched, this ORs in -1, marking the character as outside the alphabet.
        wd |= Base64Bits.select((bup|bdn|bdi|bdh|bsl),0,-1);
        // Skipped characters, including '=' and the bytes of non-ASCII characters, do not count
        // towards the group of four.
        if (wd<0) continue;// characters outside the alphabet are skipped
        // Sextets fill a 24-bit word from the top: the first at bit 18, the last at bit 0.
        k|=wd<<(18-n*6);
        n+=1;
      }
      // A lone sextet holds under 8 bits and yields nothing; two sextets give one byte, three give
      // two and four give three.
      if (n<2) continue;
      binary[pos++]=(byte) (k>>16);
      if (n<3) continue;
      binary[pos++]=(byte) (k>>8);
      if (n<4) continue;
      binary[pos++]=(byte) k;
    }
    return Arrays.copyOf(binary,pos);
  }
  /** the decoded contents as text */
  public String toText() {
    return new String (decode(), Base64Constants.utf8Charset);
  }

  @Override
  public int hashCode () {
    return value.hashCode();
  }

  @Override
  public boolean equals (Object obj) {
    return (obj instanceof Base64Value)
      && (value.equals(obj.toString()));
  }
}; // Base64Value

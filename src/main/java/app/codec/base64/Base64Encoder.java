/*
 * Builds unpadded URL-safe Base64 text from bytes. Each full three-byte group becomes four
 * characters through Base64Bits.encodeChar, and a one- or two-byte tail becomes two or three
 * characters. A null or empty array gives an empty string, and fromEncoded wraps existing text
 * without checking it.
 */
package app.codec.base64;

/**
 * A Base64 encoded string
 */
public class Base64Encoder extends Base64Value {
  /** @param fromAlreadyEncoded - may be null */
  public static Base64Encoder fromEncoded (String fromAlreadyEncoded) {
    return (fromAlreadyEncoded==null)?null:new Base64Encoder (fromAlreadyEncoded);
  }
  public Base64Encoder (String base64Rep) {super (base64Rep);}
  public static Base64Encoder encode (byte[] buf) {
		int length = buf==null ? 0 : buf.length;
		String encoded;
		if (length == 0) encoded = ""; else {
			int end = (length / 3) * 3;
			int newSize = 0;
			if (length == 0) newSize = 0; else {
				// Four characters per full group, plus one more than the leftover byte count. For
				// example, 5 bytes give 4 + (2 + 1) = 7 characters.
				newSize = (length / 3) << 2;
				int mod = length % 3;
				if (mod != 0) newSize += mod + 1;
			}
			byte[] chars = new byte[newSize];
			int cindex = 0;
			for (int i=0; i<end; ) {
				int d = ((buf[i++]&0xff) << 16) |
						((buf[i++]&0xff) << 8) |
						(buf[i++]&0xff);
				chars[cindex++] = Base64Bits.encodeChar((d >>> 18) & 0x3F);
				chars[cindex++] = Base64Bits.encodeChar((d >>> 12) & 0x3F);
				chars[cindex++] = Base64Bits.encodeChar((d >>> 6) & 0x3F);
				chars[cindex++] = Base64Bits.encodeChar(d & 0x3F);
			}
			int rest = length - end;
			if (rest > 0) {
				// The tail bytes are placed so that the 12 or 18 bits in use split into 6-bit
				// groups, with the low bits zero-filled.
				int l = (buf[end]&0xff) << 10;
				if (rest == 2) {
					l |= (buf[length - 1]&0xff) << 2;
				}
				if (rest == 2) {
					chars[newSize - 3] = Base64Bits.encodeChar(l >> 12);
					chars[newSize - 2] = Base64Bits.encodeChar(l >>> 6 & 0x3F);
					chars[newSize - 1] = Base64Bits.encodeChar(l & 0x3F);
				} else {
					chars[newSize - 2] = Base64Bits.encodeChar(l >> 12);
					chars[newSize - 1] = Base64Bits.encodeChar(l >>> 6 & 0x3F);
				}
			}
			encoded = new String (chars, Base64Constants.utf8Charset);
		}
		return new Base64Encoder (encoded);
  }

  /**
   * Only another Base64Encoder with identical text is equal; hashCode comes from the inherited
   * value.
   */
  @Override
  public boolean equals (Object obj) {
    return (obj instanceof Base64Encoder)
      && (value.equals(obj.toString()));
  }
}; // Base64Encoder

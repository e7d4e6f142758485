/*
 * Checks Base64Encoder and Base64Value against the JDK's URL-safe encoder without padding. It
 * covers byte round trips, unsigned BigInteger values, input that is empty, null or not in the
 * alphabet, and the equality rules between the two types.
 */
package app.codec.base64;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import org.junit.Test;

public class Base64Test {
    static byte[] dec(String s) { return new Base64Value(s).decode(); }

    /**
     * The JDK output serves as the reference. The BigInteger check uses signum 1, so the bytes are
     * read as an unsigned big-endian number.
     */
    static void check(byte[] b) {
        String jdk = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        Base64Encoder e = Base64Encoder.encode(b);
        assertEquals(jdk, e.toString());
        assertArrayEquals(b, e.decode());
        assertArrayEquals(b, dec(jdk));
        assertEquals(new BigInteger(1, b), e.toBigInteger());
    }

    @Test
    public void encodeAndDecodeMatchJdkUrlSafeUnpadded() {
        byte[] all = new byte[261];
        for (int i = 0; i < 261; i++) all[i] = (byte) i;
        // Every start offset from 0 to 255 with lengths 1 to 5 covers each remainder of length mod
        // 3 with every byte value in each position.
        for (int i = 0; i < 256; i++) for (int n = 1; n <= 5; n++) check(Arrays.copyOfRange(all, i, i + n));
        // 256 bytes leaves a remainder of 1 when divided by 3, and 254 bytes leaves 2, so both
        // partial final groups are tested on long input.
        check(Arrays.copyOf(all, 256));
        check(Arrays.copyOf(all, 254));
        String text = "h\u00e9llo \u2713";
        assertEquals(text, Base64Encoder.encode(text.getBytes(StandardCharsets.UTF_8)).toText());
        assertEquals(BigInteger.valueOf(0xff01), new Base64Value("_wE").toBigInteger());
    }

    @Test
    public void emptyNullSkippedAndAlternativeCharacters() {
        assertEquals("", Base64Encoder.encode(null).toString());
        assertEquals("", Base64Encoder.encode(new byte[0]).toString());
        assertNull(Base64Encoder.fromEncoded(null));
        assertEquals(0, dec("").length);
        assertEquals(BigInteger.ZERO, new Base64Value("").toBigInteger());
        // Spaces, line breaks and padding are skipped while decoding.
        assertEquals("hello", new Base64Value(" aGV\nsbG8= ").toText());
        // Characters outside the alphabet are skipped, so input made only of them decodes to zero
        // bytes.
        assertEquals(0, dec("=*\t").length);
        // Both alphabets are accepted, with '-' and '+' both standing for 62 and '_' and '/' both
        // standing for 63.
        assertArrayEquals(dec("-_-_A-"), dec("+/+/A+"));
        assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff, (byte) 0xbf}, dec("+/+/"));
        // Nine characters carry 54 bits, which is six whole bytes plus six bits left over, and
        // those leftover bits are dropped.
        assertEquals("hello1", new Base64Value("aGVsbG8xA").toText());
        assertEquals(0, dec("Q").length);
    }

    @Test
    public void equalsBetweenValueAndEncoder() {
        Base64Value v = new Base64Value("QQ");
        Base64Encoder e = Base64Encoder.encode(new byte[] {'A'});
        assertTrue(v.equals(e));
        // This pins down an asymmetry: a Base64Value accepts an encoder as equal, but an encoder
        // equals only another encoder with the same content.
        assertFalse(e.equals(v));
        assertEquals(v.hashCode(), e.hashCode());
        assertEquals(e, Base64Encoder.fromEncoded("QQ"));
        assertNotEquals(v, new Base64Value("QR"));
        assertNotEquals(e, Base64Encoder.fromEncoded("QR"));
        // A raw String with the same characters is never equal to a value.
        assertFalse(v.equals("QQ"));
    }
}

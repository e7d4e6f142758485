package app.codec.base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** constants */
public final class Base64Constants {
  /** the charset of the encoded text */
  public static final Charset utf8Charset = StandardCharsets.UTF_8;
}; // Base64Constants

/*
 * A codec exception whose message is always the fixed text "Integer overflow".
 */
package app.codec.base64;

import app.codec.core.CodecException;

/** Signal overflow */
public class IntegerOverflowException extends CodecException {
  public IntegerOverflowException () {
    super ("Integer overflow");
  }
}; // IntegerOverflowException

/*
 * A checked exception that holds nothing but the message given to its constructor.
 */
package app.codec.core;

/** Signals that a value cannot be encoded or decoded */
public class CodecException extends Exception {
  public CodecException (String message) {
    super (message);
  }
}; // CodecException

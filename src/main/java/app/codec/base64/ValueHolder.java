package app.codec.base64;

/** Holds a value, a reference to it, on behalf of another object. */
public class ValueHolder<T> {
  public ValueHolder(T initialValue) {
    value=initialValue;
  }
  /**
   * Public and mutable. Callers read and write it directly.
   */
  public T value;
}; // ValueHolder

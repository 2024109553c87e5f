/*
 * Unchecked exception carrying a message and, in its second form, a cause.
 */
package app.signal;

public class SignalException extends RuntimeException {
  public SignalException(String message) {
    super(message);
  }

  public SignalException(String message, Throwable cause) {
    super(message, cause);
  }
}

/*
 * Unchecked error for metrics setup failures, such as MetricsService receiving a null
 * configuration; each constructor only delegates to the base.
 */
package welsatra.metrics.services;

public class MetricsInitializationException extends MetricsRuntimeException
{
  public MetricsInitializationException(String message)
  {
    super(message);
  }

  public MetricsInitializationException(Exception cause)
  {
    super(cause);
  }

  public MetricsInitializationException(String message, Throwable cause)
  {
    super(message,cause);
  }
}

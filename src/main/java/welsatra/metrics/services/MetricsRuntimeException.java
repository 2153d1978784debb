/*
 * Abstract unchecked base for metrics exceptions, so callers can catch them together without
 * declaring them; each constructor forwards message and cause to RuntimeException.
 */
package welsatra.metrics.services;

public abstract class MetricsRuntimeException extends RuntimeException
{
  public MetricsRuntimeException()
  {
  }

  public MetricsRuntimeException(String message)
  {
    super(message);
  }

  public MetricsRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public MetricsRuntimeException(Throwable cause)
  {
    super(cause);
  }
}

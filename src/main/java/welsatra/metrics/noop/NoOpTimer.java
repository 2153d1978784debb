/*
 * Timer whose start returns a context with an empty close, so try-with-resources timing measures
 * nothing.
 */
package welsatra.metrics.noop;

import welsatra.metrics.services.Timer;

public class NoOpTimer extends NoopAbstractMetric implements Timer
{

  @Override
  public Context start()
  {
    return () ->
    {
    };
  }

  @Override
  public String getMetricName()
  {
    return "No-Op Timer";
  }
}

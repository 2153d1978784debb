/*
 * Histogram whose update overloads, int and long, drop every value; only its fixed name can be
 * observed.
 */
package welsatra.metrics.noop;

import welsatra.metrics.services.Histogram;

public class NoOpHistogram extends NoopAbstractMetric implements Histogram
{
  @Override
  public void update(long value)
  {

  }

  @Override
  public void update(int value)
  {

  }

  @Override
  public String getMetricName()
  {
    return "No-Op Histogram";
  }
}

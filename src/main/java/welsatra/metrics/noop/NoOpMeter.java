/*
 * Meter whose mark calls record nothing, so getCount returns 0 even after mark(4) or repeated
 * mark().
 */
package welsatra.metrics.noop;

import welsatra.metrics.services.Meter;

public class NoOpMeter extends NoopAbstractMetric implements Meter
{
  @Override
  public void mark()
  {

  }

  @Override
  public void mark(long value)
  {

  }

  @Override
  public long getCount()
  {
    return 0;
  }

  @Override
  public String getMetricName()
  {
    return "No-Op Meter";
  }
}

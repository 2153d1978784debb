/*
 * Counter whose inc and dec calls record nothing; setting properties is only logged by the shared
 * base class.
 */
package welsatra.metrics.noop;

import welsatra.metrics.services.Counter;

public class NoOpCounter extends NoopAbstractMetric implements Counter
{

  @Override
  public void inc( )
  {

  }

  @Override
  public void dec()
  {

  }

  @Override
  public void inc(long amount)
  {

  }

  @Override
  public void dec(long amount)
  {

  }

  @Override
  public long getCount()
  {
    // Always 0, no matter what was counted before.
    return 0;
  }

  @Override
  public String getMetricName()
  {
    return "No-Op Counter";
  }
}

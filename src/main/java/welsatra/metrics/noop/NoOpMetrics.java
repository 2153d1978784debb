/*
 * Metrics node that hands out new inert Timer, Histogram, Meter and Counter objects on each create
 * call and keeps no registry of them.
 */
package welsatra.metrics.noop;

import welsatra.metrics.services.AbstractMetric;
import welsatra.metrics.services.Counter;
import welsatra.metrics.services.Histogram;
import welsatra.metrics.services.Meter;
import welsatra.metrics.services.Metrics;
import welsatra.metrics.services.Timer;

public class NoOpMetrics implements Metrics
{

  @Override
  public String getPath()
  {
    return "NoOpsMetrics";
  }

  @Override
  public Timer createTimer()
  {
    return new NoOpTimer();
  }

  @Override
  public Histogram createHistogram()
  {
    return new NoOpHistogram();
  }

  @Override
  public Meter createMeter()
  {
    return new NoOpMeter();
  }

  @Override
  public Counter createCounter()
  {
    return new NoOpCounter();
  }

  @Override
  public boolean remove(AbstractMetric metric)
  {
    // Nothing is stored, so removal reports success for any metric, even one this node never
    // created.
    return true;
  }

  @Override
  public Metrics createMetrics(String... paths)
  {
    // The path segments are ignored; each call yields a new, unrelated node.
    return new NoOpMetrics();
  }

}

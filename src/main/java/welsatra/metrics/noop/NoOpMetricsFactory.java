/*
 * Factory that returns a new inert Metrics on each createMetrics call and ignores paths and
 * filter; MetricsService also uses it as its fallback.
 */
package welsatra.metrics.noop;

import welsatra.metrics.services.Metrics;
import welsatra.metrics.services.MetricsFactory;
import welsatra.metrics.services.MetricsFilter;

public class NoOpMetricsFactory implements MetricsFactory
{

  @Override
  public Metrics createMetrics(String... paths)
  {
    return new NoOpMetrics();
  }

  @Override
  public boolean shutdownMetrics()
  {
    // No reporting runs, so success is reported without doing anything.
    return true;
  }

  @Override
  public boolean clearMetrics()
  {
    return true;
  }

  @Override
  public void setMetricsFilter(MetricsFilter filter)
  {
  }
}

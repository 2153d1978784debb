/*
 * Provider that ignores the MetricsService passed in, including its enabled setting, and builds a
 * new NoOpMetricsFactory on every call.
 */
package welsatra.metrics.noop;

import welsatra.metrics.services.MetricsFactory;
import welsatra.metrics.services.MetricsFactoryProvider;
import welsatra.metrics.services.MetricsService;

public class NoOpMetricsFactoryProvider implements MetricsFactoryProvider
{

  @Override
  public MetricsFactory buildFactoryForService(MetricsService service)
  {
    return new NoOpMetricsFactory();
  }
}

package welsatra.metrics.services;

/**
 * Base interface for providing app specific Metrics Factories
 */
public interface MetricsFactoryProvider
{
  /**
   * Build a metrics factory that ties into the provided service.  Using this service
   * configuration, you can attain information on the application, such as, is metrics
   * enabled or not.
   *
   * @param service The metrics service that provides configuration for
   *                metrics.
   *                {@link welsatra.metrics.services.MetricsService#getConfig()}
   * @return A new factory for this application.
   */
  MetricsFactory buildFactoryForService(MetricsService service);
}

package welsatra.metrics.services;

/**
 * Supplies the MetricsService that components create their metrics through.
 */
public interface MetricsServiceProvider
{
  /**
   * Provide the MetricsService.
   * @return A Metrics Service.
   */
  MetricsService getMetricsService();
}

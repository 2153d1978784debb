package welsatra.metrics.services;

/**
 * The metrics factory facade to the actual metrics publishing platform
 */
public interface MetricsFactory
{
  /**
   * Create metrics at the requested path
   * @param paths Path to assign the metrics
   * @return New metrics entity
   */
  Metrics createMetrics(String... paths);

  /**
   * Shutdown the metrics reporting.
   * @return True if the shutdown was successful.
   */
  boolean shutdownMetrics();

  /**
   * Clear metrics.
   * @return True if the operation was successful.
   */
  boolean clearMetrics();

    /**
     * Set a metrics filter
     *
     * @param filter The filter
     */
    void setMetricsFilter(MetricsFilter filter);
}

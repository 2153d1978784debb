package welsatra.metrics.services;

/**
 * A node in a named hierarchy of metrics. It creates child nodes and the individual metrics that
 * live under it, and can remove them again. The no-op implementation ignores path names, so
 * callers should not rely on getPath reflecting the path they requested.
 */
public interface Metrics
{

  /**
   * Get the name of the metrics object.
   *
   * @return A unique name of the metrics object.
   */
  String getPath();

  /**
   * Creating a metrics object using a sequence of child metrics.
   *
   * @param paths Ordered sequence of a hierarchy of metrics.  An example of this
   *              would be: MetricsService().createMetrics("folder","subfolder","endOfPathMetricName");
   *              would create a hierarchy of Metrics all the way down to "endOfPathMetricName" that
   *              can be used to create Metrics.  This needs to be used if you want to create
   *              multiple child metrics.
   * @return Metrics instances that match the path created.
   */
  Metrics createMetrics(String... paths);

  /**
   * Create a Timer Metric.  Used to time processes.
   *
   * @return A metrics Timer.
   */
  Timer createTimer();

  /**
   * Create a Histogram Metric.  Used to distribution of data.
   *
   * @return A metrics Histogram.
   */
  Histogram createHistogram();

  /**
   * Create a Meter Metric.  Used to measure throughput.
   *
   * @return A metrics Meter.
   */
  Meter createMeter();

  /**
   * Used to create a Counter metric.  This metric functions similar to Meter in
   * it's ability to measure throughput.
   *
   * @return A metrics Counter.
   */
  Counter createCounter();

  /**
   * Remove the metric.
   *
   * @param metric Metric to remove from this Metrics.
   * @return True if the metric was removed.
   */
  boolean remove(AbstractMetric metric);
}

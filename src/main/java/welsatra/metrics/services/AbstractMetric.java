package welsatra.metrics.services;

import java.util.Properties;

public interface AbstractMetric
{
  /**
   * Name of the metric. It is not promised unique, since each no-op kind returns one fixed label.
   */
  String getMetricName();

  /**
   * Used to save properties needed by metrics implementations.  These values
   * are used primarily for persistence.  For example, a publishable metric,
   * would need to know where to go to publish data.
   *
   * @param properties The string keys and values of the properties can
   *                   be anything.  Note however, these should preferably be
   *                   implemented in each of the Metric APIs.  This will help keep
   *                   the key values consistent across implementations.
   */
  void setMetricProperties(Properties properties);
}

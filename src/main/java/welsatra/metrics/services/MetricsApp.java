package welsatra.metrics.services;

import java.nio.file.Path;

import welsatra.metrics.services.config.MetricsConfig;

/**
 * Describes one application that uses metrics: its name, its metrics directory, whether collection
 * is on, and its config.
 */
public interface MetricsApp
{
  /**
   * @return Name of the application using the metrics.
   */
  String getAppName();

  /**
   * @return The path where the metrics directory resides.
   */
  Path getMetricsRootDirectory();

  /**
   * Identify if metrics are enabled or disabled.
   * @return True if metrics are tracking and saving metrics data
   * for the application.
   */
  boolean isMetricsEnabled();

  /**
   * Application developers should use this
   * to identify and detect what has changed
   * in the config and make modifications to their app.
   */
  MetricsConfig getAppConfig();
}

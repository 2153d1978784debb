package welsatra.metrics.services;

import java.io.Closeable;

/**
 * Metric used to time events through a closeable timing context.
 */
public interface Timer extends AbstractMetric
{

  /**
   * Closing the context ends timing. close drops the IOException of Closeable, so
   * try-with-resources needs no catch.
   */
  interface Context extends Closeable
  {
    @Override
    void close();
  }

  /**
   * Start timing an event.
   * Start the timer instance using a try with resources context call.
   * <pre><code>
   * Timer myTimer = ...;
   * try (Context context = myTimer.start())
   * {
   *   //Your code execution here
   * }
   * </code></pre>
   *
   * @return Context event for the timer context.
   */
  Context start();
}

package welsatra.metrics.services;

/**
 * Counts events for throughput. Unlike Counter it has no decrement, so callers should pass only
 * positive counts.
 */
public interface Meter extends AbstractMetric
{
  /**
   * Indicate an occurrence of a single event.
   */
  void mark();

  /**
   * Indicate total number of occurrence events from possibly several events.  A
   * call of mark(4) would have the same result of calling mark() four separate
   * times consecutively.
   *
   * @param events Number of events that are occurring. Positive counts for events.
   */
  void mark(long events);

  /**
   * Get the number of times mark has been called.
   *
   * @return The number of times mark has been called since the meter
   *         was first initialized.
   */
  long getCount();
}

package welsatra.metrics.services;

/**
 * <p>A metric which measures the number of times an event occurs. Counters can increment or decrement. A Counter's
 * count does not have to be a positive value. Negative values are acceptable. (0,1,2,3...n,-1,-2,-#...-n). This is
 * useful for recording subtracting events or adding/removing elements.
 */
public interface Counter extends AbstractMetric
{
  /**
   * Increase the counter count by 1.
   */
  void inc();

  /**
   * Decrease the counter count by 1.
   */
  void dec();

  /**
   * Increase the counter by a count
   *
   * @param amount Positive value count to increase the counter by.
   */
  void inc(long amount);

  /**
   * Decrease the counter by a count
   *
   * @param amount Positive value count to decrease the counter by.  The
   *               value will be subtracted.
   */
  void dec(long amount);

  /**
   * @return The current count of the counter.
   */
  long getCount();

}

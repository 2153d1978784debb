package welsatra.metrics.services;

/**
 * A Histogram resembles a Meter.  A Meter measures the rate and a histogram measures counts and distribution. This
 * can help showcase the variety of values associated with a certain event. An example would be a Histogram which
 * keeps track of the duration of every thread execution. While a Meter can tell you how many times a specific event
 * occurred and the rate, a histogram can help you track the variety of values associated with that event.
 */
public interface Histogram extends AbstractMetric
{
  /**
   * Add a recorded quantity to the histogram.
   *
   * @param value A long quantity to store in the Histogram.
   */
  void update(long value);

  /**
   * Add a recorded quantity to the histogram.
   *
   * @param value A int quantity to store in the Histogram.
   */
  void update(int value);

}

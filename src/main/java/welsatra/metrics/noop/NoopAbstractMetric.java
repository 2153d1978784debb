package welsatra.metrics.noop;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import welsatra.metrics.services.AbstractMetric;

/**
 * NoOp implementation of AbstractMetric for use when Metrics are
 * unable to be gathered.
 */
public abstract class NoopAbstractMetric implements AbstractMetric
{
  private static final Logger LOGGER = Logger.getLogger(NoopAbstractMetric.class.getName());

  @Override
  public void setMetricProperties(Properties properties)
  {
    // Properties are discarded. This is logged only at FINEST so routine calls on no-op metrics
    // stay quiet.
    LOGGER.log(Level.FINEST,"Unable to set properties on Noop Abstract Metric");
  }
}

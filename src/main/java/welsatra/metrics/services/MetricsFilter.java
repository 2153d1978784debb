package welsatra.metrics.services;

/**
 * Name-based predicate handed to a metrics factory. ALL matches every name.
 */
public interface MetricsFilter
{
    /**
     * Filter to match all named metrics
     */
    MetricsFilter ALL = name -> true;

    /**
     * Check for a match against the passed metric name
     * @param name the metric name
     * @return true if matched
     */
    boolean matches(String name);
}

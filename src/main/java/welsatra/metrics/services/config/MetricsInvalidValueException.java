package welsatra.metrics.services.config;

import welsatra.metrics.services.MetricsRuntimeException;

/**
 * This exception will be thrown when a value is set on the configuration class that is invalid. For example, this can be thrown
 * when a null string is set as a value for a property that cannot be null.
 */
public class MetricsInvalidValueException extends MetricsRuntimeException
{
    /**
     * Unchecked, since the setters throw it without declaring it.
     */
    public MetricsInvalidValueException(String message)
    {
        super(message);
    }
}

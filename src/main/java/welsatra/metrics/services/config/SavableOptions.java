package welsatra.metrics.services.config;

/**
 * An interface to specify that this implementation of the Options class is capable of saving the values that may have been
 * updated based on interactions performed by the user.
 */
public interface SavableOptions extends Options
{
    /**
     * Returning true ends the write search. Returning false passes the value to the next savable
     * option, which comes earlier in search order.
     */
    public boolean putInt(String property, int value);
    public boolean putBoolean(String property, boolean value);
    public boolean putString(String property, String value);
}

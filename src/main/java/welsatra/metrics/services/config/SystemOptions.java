/*
 * Reads settings from JVM system properties, returning null when a property is unset. These
 * options are read-only and never saved.
 */
package welsatra.metrics.services.config;

import java.util.logging.Logger;

final class SystemOptions implements Options
{
    private static final Logger LOGGER = Logger.getLogger(SystemOptions.class.getSimpleName());
    
    @Override
    public Integer getInt(String property)
    {
        // Integer.getInteger decodes the value with Integer.decode, so "0x10" yields 16. With a
        // null default, unset or undecodable text yields null.
        return Integer.getInteger(property, null);
    }

    @Override
    public Boolean getBoolean(String property)
    {
        Boolean output = null;
        // Boolean.valueOf(null) yields false, so check for null to report a missing property as absent
        String value = System.getProperty(property);
        if(value != null)
        {
            output = Boolean.valueOf(value);
        }
        return output;
    }

    @Override
    public String getString(String property)
    {
        return System.getProperty(property, null);
    }
    
}

/*
 * Answers lookups from a Properties table, converting the stored text to the requested type. A
 * null table or a missing key yields null.
 */
package welsatra.metrics.services.config;

import java.util.Properties;

final class PropertiesOptions implements Options
{
    private final Properties _properties;
    
    PropertiesOptions(Properties props)
    {
        _properties = props;
    }
    
    @Override
    public Integer getInt(String property)
    {
        Integer output = null;
        if(_properties != null && _properties.containsKey(property))
        {
            // Integer.valueOf throws NumberFormatException for text that is not a decimal int,
            // e.g. "5x".
            output = Integer.valueOf(_properties.getProperty(property));
        }
        return output;
    }

    @Override
    public Boolean getBoolean(String property)
    {
        Boolean output = null;
        if(_properties != null && _properties.containsKey(property))
        {
            // Only "true", in any case, gives true. Any other present value, such as "yes", gives
            // false rather than null.
            output = Boolean.valueOf(_properties.getProperty(property));
        }
        return output;
    }

    @Override
    public String getString(String property)
    {
        String output = null;
        if(_properties != null && _properties.containsKey(property))
        {
            output = _properties.getProperty(property);
        }
        return output;
    }
    
}

/*
 * Reads and writes metrics settings in a java.util.prefs node. Each getter first checks that the
 * key exists via hasProperty, so a missing key comes back as null rather than as a Preferences
 * default. The put methods let MetricsConfig persist changes through this source.
 */
package welsatra.metrics.services.config;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

final class PreferencesOptions implements SavableOptions
{
    private static final Logger LOGGER = Logger.getLogger(PreferencesOptions.class.getSimpleName());
    private final Preferences _prefs;
    
    PreferencesOptions(Preferences prefs)
    {
        _prefs = prefs;
    }
    
    @Override
    public Integer getInt(String property)
    {
        Integer output = null;
        if(hasProperty(property))
        {
            // Integer.MIN_VALUE acts as a sentinel. A value that does not parse as an int, or a
            // stored MIN_VALUE, comes back as the sentinel and is reported as absent.
            int value = _prefs.getInt(property, Integer.MIN_VALUE);
            if (value != Integer.MIN_VALUE)
            {
                output = value;
            }
        }
        return output;
    }

    @Override
    public Boolean getBoolean(String property)
    {
        Boolean output = null;
        if(hasProperty(property))
        {
            // The key exists here, so false is returned only when the stored text is not read as a
            // boolean by Preferences.
            output = _prefs.getBoolean(property, false);
        }
        return output;
    }

    @Override
    public String getString(String property)
    {
        String output = null;
        if(hasProperty(property))
        {
            output = _prefs.get(property, null);
        }
        return output;
    }
    
    @Override
    public boolean putString(String property, String value)
    {
        _prefs.put(property, value);
        // Always returns true, so in MetricsConfig.putProperty this is the first savable source
        // tried that accepts the write.
        return true;
    }

    @Override
    public boolean putInt(String property, int value)
    {
        _prefs.putInt(property, value);
        return true;
    }

    @Override
    public boolean putBoolean(String property, boolean value)
    {
        _prefs.putBoolean(property, value);
        return true;
    }

    private boolean hasProperty(String property)
    {
        // A null node makes every getter return null instead of throwing.
        if(_prefs == null)
        {
            return false;
        }
        // If listing keys fails, this empty array stays in place, so the property reads as absent
        // after the error is logged.
        String[] keys = new String[0];
        try
        {
            keys = _prefs.keys();
        }
        catch (BackingStoreException ex)
        {
            LOGGER.log(Level.SEVERE, "Unable to access the backing storage system to identify all of the available keys.", ex);
        }
        boolean output = false;
        for (String key : keys)
        {
            if (key.equals(property))
            {
                output = true;
                break;
            }
        }
        return output;
    }
    
}

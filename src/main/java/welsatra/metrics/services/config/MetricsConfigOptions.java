/*
 * Wraps another MetricsConfig as a single option source, so one config can fall back on another's
 * full search order. Each getter delegates to that config's getProperty with a null default, so a
 * miss stays null.
 */
package welsatra.metrics.services.config;

final class MetricsConfigOptions implements Options
{
    private final MetricsConfig _backingConfig;
    
    public MetricsConfigOptions(MetricsConfig backingConfig)
    {
        _backingConfig = backingConfig;
    }

    @Override
    public Integer getInt(String property)
    {
        return _backingConfig.getProperty(property, Options::getInt, null);
    }

    @Override
    public Boolean getBoolean(String property)
    {
        return _backingConfig.getProperty(property, Options::getBoolean, null);
    }

    @Override
    public String getString(String property)
    {
        return _backingConfig.getProperty(property, Options::getString, null);
    }
    
    
}

package welsatra.metrics.services.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

/**
 * This is intended to be the class used to build the {@link MetricsConfig} object on start up. Default options should be added
 * in the order that they should be checked.
 * <br><br/> - Preferences should be added from the command line arguments first
 * <br/> - System Properties should be checked after the command line arguments
 * <br/> - Properties Files should be checked after system properties
 */
public class MetricsConfigBuilder
{
    /**
     * The order of the with* calls is the search order: the first option added wins on reads.
     */
    private final List<Options> _optionsList = new ArrayList<>();
    
    /**
     * Builds the metrics configurations to be used by metrics to determine whether enabled or disabled
     * @return MetricsConfig the object containing the options specified by the user
     */
    public final MetricsConfig build()
    {
        // MetricsConfig copies this list, so the builder can keep being changed or reused after
        // build.
        return new MetricsConfig(_optionsList);
    }
    
    /**
     * Builds the default setup for the metrics configurations with preference options followed by system properties
     * @param prefs The preferences object to use internally.
     * @return MetricsConfig the object containing the options specified by the user
     */
    public static MetricsConfig forDefaultSettings(Preferences prefs)
    {
        // Preferences are searched before system properties. Preferences are also the only savable
        // option here, so every setter writes to them.
        return new MetricsConfigBuilder()
            .withPreferenceOptions(prefs)
            .withSystemPropertyOptions()
            .build();
    }
    
    /**
     * Returns the live list, not a copy.
     */
    final List<Options> getOptions()
    {
        return _optionsList;
    }
    
    final void addOptions(Options options)
    {
        _optionsList.add(options);
    }
    
    /**
     * Adds the provided preferences as an option for metrics.
     * @param prefs The preferences that may contain the metrics config options
     * @return The current builder with an added {@link PreferencesOptions} to the list of options
     */
    public final MetricsConfigBuilder withPreferenceOptions(Preferences prefs)
    {
        addOptions(new PreferencesOptions(prefs));
        return this;
    }
    
    /**
     * Adds the system properties from the System.getProperties method as an option for metrics.
     * @return The current builder with an added {@link SystemOptions} to the list of options
     */
    public final MetricsConfigBuilder withSystemPropertyOptions()
    {
        addOptions(new SystemOptions());
        return this;
    }
    
    /**
     * Adds the properties from the provided properties file as an option for metrics.
     * @param propertiesFile The properties file that may contain the metrics config options
     * @return The current builder with added {@link PropertiesOptions} to the list of options
     */
    public final MetricsConfigBuilder withPropertiesFile(Properties propertiesFile)
    {
        addOptions(new PropertiesOptions(propertiesFile));
        return this;
    }
    
    /**
     * Adds another configuration whose properties are used as an option for metrics.
     * @param backingConfig The configuration to read properties from
     * @return The current builder with an added {@link MetricsConfigOptions} to the list of options
     */
    public final MetricsConfigBuilder withBackingConfiguration(MetricsConfig backingConfig)
    {
        // The backing configuration's whole search order is consulted at this position. It is not
        // savable, so writes never reach it.
        addOptions(new MetricsConfigOptions(backingConfig));
        return this;
    }
}

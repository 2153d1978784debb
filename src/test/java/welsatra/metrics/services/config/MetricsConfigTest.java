/*
 * Checks MetricsConfig as built by MetricsConfigBuilder. Reads try each source in the order it was
 * added and fall back to built-in defaults. Setters validate, write to the preference node and
 * fire one change event per accepted write. A MetricsApp found through the lookup can override
 * enabling and the file location. Each test works on a fresh preference node, and tearDown removes
 * it and clears the file prefix system property that forDefaultSettings reads.
 */
package welsatra.metrics.services.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openide.util.lookup.Lookups;

import welsatra.metrics.services.MetricsApp;

public class MetricsConfigTest
{
    private Preferences _prefs;

    @Before
    public void setUp()
    {
        _prefs = Preferences.userRoot().node("welsatra-test/MetricsConfigTest");
    }

    @After
    public void tearDown() throws BackingStoreException
    {
        _prefs.removeNode();
        System.clearProperty(MetricsConfig.METRICS_FILE_PREFIX_PREF);
    }

    @Test
    public void readsFollowTheOrderOptionsWereAddedThenFallBackToDefaults()
    {
        // Preferences are added first, so their ; wins over the properties file's comma.
        _prefs.put(MetricsConfig.METRICS_CSV_DELIMITER_PREF, ";");
        Properties props = new Properties();
        props.setProperty(MetricsConfig.METRICS_CSV_DELIMITER_PREF, ",");
        props.setProperty(MetricsConfig.METRICS_MAX_FILES_PREF, "9");
        props.setProperty(MetricsConfig.METRICS_ENABLED_PREF, "true");
        Properties backing = new Properties();
        backing.setProperty(MetricsConfig.METRICS_FILE_PREFIX_PREF, "backed");
        MetricsConfig config = new MetricsConfigBuilder()
            .withPreferenceOptions(_prefs)
            .withPropertiesFile(props)
            .withBackingConfiguration(new MetricsConfigBuilder().withPropertiesFile(backing).build())
            .build();

        assertEquals(";", config.getCsvDelimiter());
        // Max files is absent from the preferences, so the properties file supplies 9.
        assertEquals(9, config.getMaxFilesStored());
        // An absent preference key must not shadow the later option with false.
        assertTrue(config.isMetricsEnabled());
        // Only the backing configuration holds a prefix, so it answers after the other sources and
        // before the default.
        assertEquals("backed", config.getFilePrefix());
        // No source sets a location, so the default is returned.
        assertEquals(MetricsConfig.DEFAULT_FILE_LOCATION, config.getPreferredFileLocation());
        assertEquals(MetricsConfig.DEFAULT_CSV_DELIMITER, new MetricsConfigBuilder().build().getCsvDelimiter());
    }

    @Test
    public void defaultSettingsReadPreferencesBeforeSystemProperties()
    {
        System.setProperty(MetricsConfig.METRICS_FILE_PREFIX_PREF, "system");
        // Reads reach the sources live: with only the system property set the prefix is system,
        // and a later preference write takes over without rebuilding the config.
        MetricsConfig config = MetricsConfigBuilder.forDefaultSettings(_prefs);
        assertEquals("system", config.getFilePrefix());
        _prefs.put(MetricsConfig.METRICS_FILE_PREFIX_PREF, "prefs");
        assertEquals("prefs", config.getFilePrefix());
        // Nothing sets max files or enabled, so defaults apply and metrics start disabled.
        assertEquals(MetricsConfig.DEFAULT_MAX_FILES_STORED, config.getMaxFilesStored());
        assertFalse(config.isMetricsEnabled());
    }

    @Test
    public void settersWriteToThePreferencesAndReadBack()
    {
        MetricsConfig config = MetricsConfigBuilder.forDefaultSettings(_prefs);
        assertTrue(config.setMetricsEnabled(true));
        assertTrue(config.setFilePrefix("run1"));
        assertTrue(config.setPreferredFileLocation("metrics"));
        assertTrue(config.setCsvDelimiter(";"));
        // Zero is accepted; only negatives are refused.
        assertTrue(config.setMaxFilesStored(0));

        assertTrue(config.isMetricsEnabled());
        assertEquals("run1", config.getFilePrefix());
        assertEquals("metrics", config.getPreferredFileLocation());
        assertEquals(";", config.getCsvDelimiter());
        assertEquals(0, config.getMaxFilesStored());
        assertEquals("run1", _prefs.get(MetricsConfig.METRICS_FILE_PREFIX_PREF, null));
        // Max files is stored as an int and read back with a -1 fallback, which would reveal a
        // missing key.
        assertEquals(0, _prefs.getInt(MetricsConfig.METRICS_MAX_FILES_PREF, -1));
    }

    @Test
    public void settersRefuseNullEmptyAndNegativeValues() throws BackingStoreException
    {
        MetricsConfig config = MetricsConfigBuilder.forDefaultSettings(_prefs);
        assertThrows(MetricsInvalidValueException.class, () -> config.setFilePrefix(null));
        assertThrows(MetricsInvalidValueException.class, () -> config.setFilePrefix(""));
        assertThrows(MetricsInvalidValueException.class, () -> config.setPreferredFileLocation(""));
        assertThrows(MetricsInvalidValueException.class, () -> config.setCsvDelimiter(null));
        assertThrows(MetricsInvalidValueException.class, () -> config.setMaxFilesStored(-1));
        // Refused values leave the node with no keys, so validation happens before any write.
        assertEquals(0, _prefs.keys().length);
    }

    @Test
    public void settersWithNothingSavableReturnFalseAndFireNothing()
    {
        // A config with only a properties file has nowhere to save, so setters return false, fire
        // no event, and reads keep the default.
        MetricsConfig config = new MetricsConfigBuilder().withPropertiesFile(new Properties()).build();
        List<PropertyChangeEvent> events = new ArrayList<>();
        PropertyChangeListener listener = events::add;
        config.addWeakPropertyChangeListener(listener);
        assertFalse(config.setFilePrefix("run1"));
        assertFalse(config.setMetricsEnabled(true));
        assertTrue(events.isEmpty());
        assertEquals(MetricsConfig.DEFAULT_FILE_PREFIX, config.getFilePrefix());
    }

    @Test(timeout = 10000)
    public void eachAcceptedWriteFiresOneEventWithOldAndNewValues()
    {
        MetricsConfig config = MetricsConfigBuilder.forDefaultSettings(_prefs);
        List<PropertyChangeEvent> events = new ArrayList<>();
        PropertyChangeListener listener = events::add;
        config.addWeakPropertyChangeListener(listener);

        config.setCsvDelimiter(";");
        config.setCsvDelimiter(",");
        config.setMaxFilesStored(3);
        config.removeWeakPropertyChangeListener(listener);
        config.setCsvDelimiter("#");

        // The write after removal fires nothing, giving three events: the first delimiter with no
        // old value, then ; to comma, then max files with no old value and the value 3.
        assertEquals(3, events.size());
        assertEvent(events.get(0), MetricsConfig.METRICS_CSV_DELIMITER_PREF, null, ";");
        assertEvent(events.get(1), MetricsConfig.METRICS_CSV_DELIMITER_PREF, ";", ",");
        assertEvent(events.get(2), MetricsConfig.METRICS_MAX_FILES_PREF, null, 3);
        // The event source is the config itself.
        assertEquals(config, events.get(0).getSource());

        // A listener may remove itself and add another while it is being notified.
        List<PropertyChangeEvent> later = new ArrayList<>();
        PropertyChangeListener added = later::add;
        config.addWeakPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                config.removeWeakPropertyChangeListener(this);
                config.addWeakPropertyChangeListener(added);
            }
        });
        // The first write runs the self-removing listener, which adds the recorder; only the
        // second write reaches the recorder, so it records one event.
        config.setCsvDelimiter(";");
        config.setCsvDelimiter(",");
        assertEquals(1, later.size());
    }

    private static void assertEvent(PropertyChangeEvent event, String name, Object oldValue, Object newValue)
    {
        assertEquals(name, event.getPropertyName());
        assertEquals(oldValue, event.getOldValue());
        assertEquals(newValue, event.getNewValue());
    }

    @Test
    public void withoutMetricsAppThePropertyAloneDecides()
    {
        MetricsConfig config = MetricsConfigBuilder.forDefaultSettings(_prefs);
        // With no MetricsApp in the lookup, the stored flag and location are used as they stand,
        // and the location is relative to the working directory.
        config.setMetricsEnabled(true);
        config.setPreferredFileLocation("metrics");
        assertTrue(config.isMetricsEnabled());
        assertEquals(Paths.get("metrics"), config.getMetricsFileLocation());
        assertEquals(Paths.get("").toAbsolutePath().resolve("metrics"), config.getMetricsFileLocation().toAbsolutePath());
    }

    @Test
    public void metricsAppFromLookupHasItsSay()
    {
        MetricsConfig config = MetricsConfigBuilder.forDefaultSettings(_prefs);
        config.setMetricsEnabled(true);
        Path root = Paths.get("data", "metrics");
        // An app that disables metrics overrides the stored true, and its root directory becomes
        // the base that the preferred location is resolved against.
        Lookups.executeWith(Lookups.singleton(new TestApp(false, root)), () ->
        {
            assertFalse(config.isMetricsEnabled());
            // Before any preferred location is set, the location equals the app root.
            assertEquals(root, config.getMetricsFileLocation());
            config.setPreferredFileLocation("app");
            assertEquals(root.resolve("app"), config.getMetricsFileLocation());
        });
        // An enabling app with no root leaves the preferred location unresolved, here the value
        // app set above.
        Lookups.executeWith(Lookups.singleton(new TestApp(true, null)), () ->
        {
            assertTrue(config.isMetricsEnabled());
            assertEquals(Paths.get("app"), config.getMetricsFileLocation());
        });
        // With the stored flag false, even an enabling app does not turn metrics on; both must say
        // yes.
        config.setMetricsEnabled(false);
        Lookups.executeWith(Lookups.singleton(new TestApp(true, root)),
            () -> assertFalse(config.isMetricsEnabled()));
    }

    /**
     * A minimal MetricsApp whose enabled flag and root are fixed at construction, with a constant
     * name and a null app config.
     */
    private static final class TestApp implements MetricsApp
    {
        private final boolean _enabled;
        private final Path _root;

        TestApp(boolean enabled, Path root)
        {
            _enabled = enabled;
            _root = root;
        }

        @Override
        public String getAppName()
        {
            return "test";
        }

        @Override
        public Path getMetricsRootDirectory()
        {
            return _root;
        }

        @Override
        public boolean isMetricsEnabled()
        {
            return _enabled;
        }

        @Override
        public MetricsConfig getAppConfig()
        {
            return null;
        }
    }
}

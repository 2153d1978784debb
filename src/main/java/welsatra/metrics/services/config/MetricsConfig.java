package welsatra.metrics.services.config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import rma.util.lookup.Lookup;

import welsatra.metrics.services.MetricsApp;

/**
 * <b>This Class is intended for internal use. Using this class with 3rdParty plugins may corrupt your metrics data and cause undesired side effects</b><br/><br/>
 * 
 * This class defines the configuration settings for running metrics for the HEC-RTS Services Application. Metrics must be enabled 
 * in both the services api and the calling application for metrics to be enabled.
 * <br /><br/><b>Note</b>: Properties included in this class will be searched in the order the class was created by the builder.
 * <br><br/> - System Properties Options will search system properties.
 * <br/> - Preferences Options will search the preferences that were passed in from the command line properties or user preferences.
 * <br/><br/><b>NOTE</b>: The property search order may change based on the platform and build configuration. Regardless of the search order used, Accessors should not be used as a means of handling logic for property retrieval or setting, use the search order for getter and setter logic instead.
 */
public class MetricsConfig
{
    public static final String DEFAULT_FILE_PREFIX = "";
    public static final String METRICS_FILE_PREFIX_PREF = "metrics-file-prefix";
    public static final String DEFAULT_FILE_LOCATION = "";
    public static final String METRICS_FILE_LOCATION_PREF = "metrics-file-location";
    public static final String DEFAULT_CSV_DELIMITER = "|";
    public static final String METRICS_CSV_DELIMITER_PREF = "csv-delim";
    public static final String METRICS_ENABLED_PREF = "metrics-enabled";
    public static final String METRICS_MAX_FILES_PREF = "metrics-max-files-prefix";
    public static final boolean DEFAULT_METRICS_ENABLED = false;
    public static final int DEFAULT_MAX_FILES_STORED = 5;
    /**
     * Search order: getProperty returns the first non-null value in this list, so earlier entries
     * shadow later ones.
     */
    private final List<Options> _options;
    private final ReentrantReadWriteLock _optionLock = new ReentrantReadWriteLock();
    private final List<WeakReference<PropertyChangeListener>> _weakListeners = new ArrayList<>();
    private final ReentrantReadWriteLock _propertyListenerLock = new ReentrantReadWriteLock();
    
    /**
     * Copies the list, so options added to the builder afterwards do not change this
     * configuration.
     */
    MetricsConfig(List<Options> options)
    {
        _options = new ArrayList<>(options);
    }
    
    /**
     * Provides the implementation to handle reading from a list of options to retrieve a property, method 
     * allows for thread safe retrieval of values stored in a list of options.
     * @param <T> The data type the property should be cast to
     * @param property The property to be retrieved
     * @param func The map function to internally map the result to the appropriate data type
     * @param def The default value in case one can't be found. Although this value can be null, it's advised
     * to provide a value to reduce the need to check for null.
     * @return T the output of the property result, if not found, will return the default value
     */
    <T> T getProperty(String property, BiFunction<Options, String, T> func, T def)
    {
        // Null entries are skipped, and so are options that return null. If no option has the
        // property, def is returned.
        Lock lock = _optionLock.readLock();
        try
        {
            lock.lock();
            return _options.stream()
                .filter(Objects::nonNull)
                .map(opts -> func.apply(opts, property))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(def);
        }
        finally
        {
            lock.unlock();
        }
    }
    
    /**
     * Removes an individual weak listener from the configuration object. The listener is matched by
     * identity against the referents of the stored weak references.
     * @param listener The listener that should be removed, this will find a weak reference that contains the 
     * listener specified.
     * @see #addWeakPropertyChangeListener(java.beans.PropertyChangeListener) 
     */
    public void removeWeakPropertyChangeListener(PropertyChangeListener listener)
    {
        // The match is by identity (==), not equals. Only the first matching reference is removed.
        Lock writeLock = _propertyListenerLock.writeLock();
        try
        {
            writeLock.lock();
            WeakReference<PropertyChangeListener> removalRef = null;
            for(WeakReference<PropertyChangeListener> ref: _weakListeners)
            {
                PropertyChangeListener weakListener = ref.get();
                if(weakListener == listener)
                {
                    removalRef = ref;
                    break;
                }
            }
            if(removalRef != null)
            {
                _weakListeners.remove(removalRef);
            }
        }
        finally
        {
            writeLock.unlock();
        }
    }
    
    /**
     * Listeners are called on a copy of the list taken under the read lock, after it is released,
     * so a listener may add or remove listeners: a ReentrantReadWriteLock cannot upgrade a read
     * lock to a write lock. Cleared references are only collected here and removed afterwards.
     */
    private void firePropertyChangedEvent(String property, Object oldValue, Object newValue)
    {
        // clean up weak references in this list
        List<WeakReference<PropertyChangeListener>> deadRefs = new ArrayList<>();
        List<WeakReference<PropertyChangeListener>> refs;
        Lock read = _propertyListenerLock.readLock();
        try
        {
            read.lock();
            refs = new ArrayList<>(_weakListeners);
        }
        finally
        {
            read.unlock();
        }
        for(WeakReference<PropertyChangeListener> ref: refs)
        {
            PropertyChangeListener listener = ref.get();
            if (listener != null)
            {
                // Each listener gets its own event, with this configuration as the source.
                listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
            }
            else
            {
                deadRefs.add(ref);
            }   
        }
        cleanWeakListenerRefs(deadRefs);
    }
    
    private void cleanWeakListenerRefs(List<WeakReference<PropertyChangeListener>> deadRefs)
    {
        // Avoids taking the write lock when every listener is still reachable.
        if(!deadRefs.isEmpty() ) 
        {
            Lock writeLock = _propertyListenerLock.writeLock();
            try
            {
                writeLock.lock();
                // WeakReference equality is identity, so only the collected references are
                // removed. References added between the two locks are kept.
                _weakListeners.removeAll(deadRefs);
            }
            finally
            {
                writeLock.unlock();
            }
        }
    }
    
    /**
     * Adds the provided listener as a weak reference, meaning the configuration does not keep the listener
     * from being garbage collected. Collected listeners are dropped the next time an event is fired.
     * @param listener The listener to notify when a property is changed
     */
    public void addWeakPropertyChangeListener(PropertyChangeListener listener)
    {
        Lock writeLock = _propertyListenerLock.writeLock();
        try
        {
            writeLock.lock();
            _weakListeners.add(new WeakReference<>(listener));
        }
        finally
        {
            writeLock.unlock();
        }
    }
    
    private boolean getBooleanProperty(String property, boolean def)
    {
        // def is boxed and non-null, so getProperty never returns null here and the unboxing
        // cannot throw.
        return getProperty(property, Options::getBoolean, def);
    }
    
    private String getStringProperty(String property, String def)
    {
        return getProperty(property, Options::getString, def);
    }
    
    private int getIntegerProperty(String property, int def)
    {
        // Same reasoning as the boolean getter: the boxed default keeps the unboxing safe.
        return getProperty(property, Options::getInt, def);
    }
    
    private boolean putIntegerProperty(String property, int value)
    {
        return putProperty(property, value, SavableOptions::putInt, Options::getInt);
    }
    
    private boolean putBooleanProperty(String property, boolean value)
    {
        return putProperty(property, value, SavableOptions::putBoolean, Options::getBoolean);
    }
    
    private boolean putStringProperty(String property, String value)
    {
        return putProperty(property, value, SavableOptions::putString, Options::getString);
    }
    
    /**
     * The old value is read before the write, with a null default. A property that was not set
     * anywhere is therefore reported as a null old value.
     */
    private <T> boolean putProperty(String property, T value, TriFunction<SavableOptions, String, T, Boolean> setter, BiFunction<Options, String, T> getter)
    {
        boolean success = false;
        Lock writeLock = _optionLock.writeLock();
        T oldValue = getProperty(property, getter, null);
        try
        {
            writeLock.lock();
            List<SavableOptions> options = _options.stream()
                .filter(SavableOptions.class::isInstance)
                .map(SavableOptions.class::cast)
                .collect(Collectors.toList());
            // The savable options are tried from last to first in search order. The write stops at
            // the first one that returns true. A value written here can still be shadowed by an
            // earlier option that returns non-null for the same key.
            Collections.reverse(options);
            // only fire the change event if a preference was actually set.
            for(SavableOptions option: options)
            {
                Boolean successful = setter.apply(option, property, value);
                // Objects.equals treats a null result from the setter as a failure instead of
                // throwing on unboxing.
                if(Objects.equals(successful, true))
                {
                    success = true;
                    break;
                }
            }
        }
        finally
        {
            writeLock.unlock();
        }
        // The event fires only after the write lock is released, so listeners do not run under the
        // option lock. It fires even when the old and new values are equal. When no savable option
        // accepts the value, nothing fires and false is returned.
        if(success)
        {
            firePropertyChangedEvent(property, oldValue, value);
        }
        return success;
    }
    
    /**
     * Three-argument counterpart of BiFunction, used for the SavableOptions put methods.
     */
    @FunctionalInterface
    private static interface TriFunction<T, U, V, R>
    {
        R apply(T t, U u, V v);
    }
    
    /**
     * Callers treat a null result as no application being registered.
     */
    protected MetricsApp getMetricsApp()
    {
        return Lookup.getDefault().lookup(MetricsApp.class);
    }
    
    /**
     * Checks to see if metrics are currently enabled. This will evaluate against both the services api
     * and the application
     * @return boolean, true if both the global metrics are enabled and the application is metrics enabled
     */
    public boolean isMetricsEnabled()
    {
        // Without a MetricsApp only the property decides. Its default is false, so metrics stay
        // off unless enabled somewhere in the search order.
        MetricsApp app = getMetricsApp();
        boolean globallyEnabled = true;
        if(app != null)
        {
            globallyEnabled = app.isMetricsEnabled();
        }
        return getBooleanProperty(METRICS_ENABLED_PREF, DEFAULT_METRICS_ENABLED) && globallyEnabled;
    }
    
    /**
     * Returns the file prefix to be applied to the metrics.
     * @return The prefix to apply to the log file
     */
    public String getFilePrefix()
    {
        return getStringProperty(METRICS_FILE_PREFIX_PREF, DEFAULT_FILE_PREFIX);
    }
    
    /**
     * Returns the preferred file location that is set from the Preferences options.
     * @return The user specified file location for the metrics
     */
    public String getPreferredFileLocation()
    {
        return getStringProperty(METRICS_FILE_LOCATION_PREF, DEFAULT_FILE_LOCATION);
    }
    
    /**
     * Returns the csv delimiter that is set from the Preferences options.
     * @return The delimiter to set as a separator in the csv file
     */
    public String getCsvDelimiter()
    {
        return getStringProperty(METRICS_CSV_DELIMITER_PREF, DEFAULT_CSV_DELIMITER);
    }
    
    /**
     * Retrieves the number of max files to store by metrics
     * @return The max number of files that should be stored in the directory
     */
    public int getMaxFilesStored()
    {
        return getIntegerProperty(METRICS_MAX_FILES_PREF, DEFAULT_MAX_FILES_STORED);
    }
    
    /**
     * Sets the file prefix to prepend to all metrics file types
     * @param filePrefix the String prefix to append to the metrics file name.
     * @return true if the file prefix was set properly, otherwise, false
     * @throws MetricsInvalidValueException if null or empty values are sent to this method
     */
    public boolean setFilePrefix(String filePrefix)
    {
        // Null and empty values are rejected, so the empty default can never be written through
        // this setter.
        if(filePrefix == null || filePrefix.isEmpty())
        {
            throw new MetricsInvalidValueException("Null or empty file prefix provided.");
        }
        return putStringProperty(METRICS_FILE_PREFIX_PREF, filePrefix);
    }
    
    /**
     * Sets whether this application is metrics enabled
     * @param enabled Whether the current application is metrics enabled or not
     * @return true if the preference to set whether this application is metrics enabled or not
     */
    public boolean setMetricsEnabled(boolean enabled)
    {
        // This sets only the application preference. isMetricsEnabled also requires the MetricsApp
        // to report enabled.
        return putBooleanProperty(METRICS_ENABLED_PREF, enabled);
    }
    
    /**
     * Sets the max number of metrics files that should be stored under the provided metrics directory
     * for this application
     * @param maxFiles The max number of files that should be stored before deleting old files by last access.
     * - This must be greater than or equal to 0, when it's 0, no files should be saved, and metrics should be set to disabled
     * @return True if the value was properly saved
     * @throws MetricsInvalidValueException if the number set is less than zero
     */
    public boolean setMaxFilesStored(int maxFiles)
    {
        // Zero is accepted; only negative values are rejected.
        if(maxFiles < 0)
        {
            throw new MetricsInvalidValueException("Max files stored must be greater than or equal to 0");
        }
        return putIntegerProperty(METRICS_MAX_FILES_PREF, maxFiles);
    }
    
    /**
     * Sets the option for the preferred file location of metrics files
     * @param preferredFileLocation
     * @return true if the value was set
     * @throws MetricsInvalidValueException if a null or empty string is provided for the {@code preferredFileLocation}
     */
    public boolean setPreferredFileLocation(String preferredFileLocation)
    {
        if(preferredFileLocation == null || preferredFileLocation.isEmpty())
        {
            throw new MetricsInvalidValueException("Null or empty Preferred File Location provided.");
        }
        return putStringProperty(METRICS_FILE_LOCATION_PREF, preferredFileLocation);
    }
    
    /**
     * Retrieves the metrics file location, defaults to the root directory if one was not set within the current application
     * @return Path The path to the metrics file location
     */
    public Path getMetricsFileLocation()
    {
        // The root comes from the MetricsApp. With no app or no root directory, it is the empty
        // path, which resolves relative to the working directory.
        MetricsApp app = getMetricsApp();
        Path rootPath = null;
        if (app != null)
        {
            rootPath = app.getMetricsRootDirectory();
        }
        if(rootPath == null)
        {
            rootPath = Paths.get("");
        }
        // The default location "" leaves the root unchanged when resolved. For example, root
        // /data/metrics with location app gives /data/metrics/app. An absolute location replaces
        // the root entirely.
        String prefLoc = getPreferredFileLocation();
        if(prefLoc != null)
        {
            rootPath = rootPath.resolve(prefLoc);
        }
        return rootPath;
    }
    
    /**
     * Sets the CSV Delimiter to be used when writing to the csv file
     * @param delim The string that should delimit each of the records in the csv file
     * @return true if the value was set properly
     */
    public boolean setCsvDelimiter(String delim)
    {
        if(delim == null || delim.isEmpty())
        {
            throw new MetricsInvalidValueException("CSV Delimiter provided is either null or empty.");
        }
        return putStringProperty(METRICS_CSV_DELIMITER_PREF, delim);
    }
}

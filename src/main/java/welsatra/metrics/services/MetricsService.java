package welsatra.metrics.services;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.lookup.Lookup;

import welsatra.metrics.noop.NoOpMetricsFactory;
import welsatra.metrics.services.config.MetricsConfig;
import welsatra.metrics.services.config.MetricsInvalidValueException;

/**
 * Entry point for creating metrics. It finds a MetricsFactoryProvider through Lookup and falls
 * back to the no-op factory when metrics are disabled or a factory breaks its contract.
 */
public class MetricsService
{

  private static final Logger LOGGER = Logger.getLogger( MetricsService.class.getSimpleName() );
  private static final NoOpMetricsFactory NO_OP_FACTORY = new NoOpMetricsFactory();

  /**
   * Once set, createMetrics only returns no-op metrics for this service; nothing here resets it.
   */
  private boolean _lookupFailure = false;
  /**
   * Provider class the cached factory was built from, used to notice when Lookup yields a
   * different provider.
   */
  private Class<? extends MetricsFactoryProvider> _foundMetricsFactoryProvider;
  private MetricsFactory _metricsFactory;
  private final MetricsConfig _config;
  /**
   * Registered through addWeakPropertyChangeListener; this field holds a strong reference so the
   * listener lasts as long as the service.
   */
  private final PropertyChangeListener _configChangedListener = this::configUpdated;

  public MetricsService( MetricsConfig config )
  {
    if ( config == null )
    {
      throw new MetricsInitializationException( "Unable to initialize metrics with a null configuration." );
    }

    _config = config;
    _config.addWeakPropertyChangeListener( _configChangedListener );
  }

  private void configUpdated( PropertyChangeEvent event )
  {
    String propertyName = event.getPropertyName();
    // Only a switch of metrics-enabled from unset or false to true clears data, so re-enabling
    // starts afresh. Disabling and all other properties leave data alone.
    if ( propertyName.equals( MetricsConfig.METRICS_ENABLED_PREF ) )
    {
      Object oldValue = event.getOldValue();
      Object newValue = event.getNewValue();
      if ( ( oldValue == null || Boolean.FALSE.equals( oldValue ) ) && Boolean.TRUE.equals( newValue ) )
      {
        clearMetricData();
      }
    }
  }

  private MetricsFactory getMetricsFactory( )
  {
    // The provider is looked up on every call, so a different provider replaces the cached
    // factory.
    MetricsFactoryProvider provider = Lookup.getDefault().lookup( MetricsFactoryProvider.class );

    MetricsFactory output = _metricsFactory;

    if ( output == null && provider != null ) //Ok initiate the metrics factory.
    {
      output = provider.buildFactoryForService( this );
      if ( output == null )
      {
        LOGGER.log( Level.SEVERE,provider.getClass().getSimpleName()+
                " returned null when building a factory.  This is a break in the contract." );
      }
    }
    // A factory is cached only when the provider class differs from the last one used; otherwise,
    // or when no provider is found, the cached factory is returned.
    if ( output != null && provider != null && _foundMetricsFactoryProvider != provider.getClass() )
    {
      LOGGER.log( Level.FINE , "Using {0} to build Metrics." , output.getClass().getSimpleName() );
      _foundMetricsFactoryProvider = provider.getClass();
      _metricsFactory = provider.buildFactoryForService( this );
      output =_metricsFactory;
    }

    return output;
  }

  /**
   * Get metrics defined at a given path.
   *
   * @param paths List representing a path to a metric. The first
   *              argument represents the top level sub path used by
   *              all metrics for a given app. The last argument in
   *              the list represents the specific metric path, a Meter,
   *              Timer, Histogram, or Counter associated with the metrics object.
   *              For multiple levels of sub paths, use the first arguments in the list
   *              for those paths.
   * @return The Metrics object associated with the path. This will return a non-null Metrics object.
   * @throws MetricsInvalidValueException when the path provided has null or no values in the String
   *                                      array.  This is thrown with an error message.
   */
  public Metrics createMetrics( String... paths )
  {
    //Paths Error checking
    String pathErrors = MetricsUtil.getPathErrors( paths );
    // Null or empty path arrays are rejected before any factory is touched.
    if ( pathErrors != null )
    {
      throw new MetricsInvalidValueException("Paths provided for creating metrics is invalid: "+pathErrors);
    }

    Metrics output;
    // When metrics are disabled, or after an earlier failure, no provider lookup happens and no-op
    // metrics are returned.
    if ( !_lookupFailure && _config.isMetricsEnabled() )
    {
      MetricsFactory factory = getMetricsFactory();

      if ( factory != null )
      {
        output = factory.createMetrics( paths );
        if ( output == null )
        {
          LOGGER.log( Level.SEVERE, "{0} is not following the contract for Metrics Factories. Metrics Factories need to always return non-null values! Using default implementation." ,
                  factory.getClass().toString() );
          output = NO_OP_FACTORY.createMetrics( paths );
          // A factory that returned null is not asked again; later calls get no-op metrics.
          _lookupFailure = true;
        }
      }
      else
      {
        LOGGER.log( Level.SEVERE, "Could not find a Metrics Factory.  Using default No-Op factory.  What happened?  Why didn't we at least get the No Op version?" );
        output = NO_OP_FACTORY.createMetrics( paths );
        _lookupFailure = true;
      }
    }
    else
    {
      output = NO_OP_FACTORY.createMetrics( paths );
    }

    return output;
  }

  /**
   * Create a set of metrics at paths starting from a parent metric.
   * @param originalMetrics The parent metric to create all these metrics on.
   * @param paths The sequence of child paths to create.
   * @return The metrics created at the paths, or the parent metric if no paths are given.
   */
  public Metrics createMetrics( Metrics originalMetrics , String... paths )
  {
    Metrics output = originalMetrics;
    // With no child paths the parent is returned as is, even when it is null.
    if ( paths.length != 0 )
    {
      if ( originalMetrics == null )
      {
        // Without a parent, the paths are resolved from the service root instead.
        output = createMetrics( paths );
      }
      else
      {
        output = originalMetrics.createMetrics( paths );
      }
    }
    return output;
  }

  /**
   * Set the filter used by the metrics factory.
   *
   * @param filter The filter to pass to the metrics factory.
   */
  public void setFilter(MetricsFilter filter)
  {
    // If no factory is found, the filter is dropped without notice.
    MetricsFactory factory = getMetricsFactory();
    if ( factory != null )
    {
      factory.setMetricsFilter( filter );
    }
  }

  /**
   * Used when you want to clear all metrics data being collected by all metrics of all apps.
   *
   * @return True if metrics were successfully cleared.
   */
  public boolean clearMetricData()
  {
    boolean output = false;

    MetricsFactory factory = getMetricsFactory();
    if ( factory != null )
    {
      LOGGER.log( Level.FINE,  "Clearing Metrics data");
      // A new time-based prefix is set before clearing. If the prefix is rejected it is logged,
      // and the clear still runs.
      Date now = new Date();
      DateFormat format = new SimpleDateFormat("yyyy-MM-dd kkmm-ss");
      String prefix = format.format( now );
      try
      {
        _config.setFilePrefix(prefix);
      }
      catch ( MetricsInvalidValueException ex )
      {
        LOGGER.log(Level.SEVERE,"Unable to set Metrics file prefix to " + prefix,ex);
      }
      output = factory.clearMetrics();
    }
    return output;
  }

  public boolean shutdownMetrics()
  {
    // False when no factory is available.
    boolean output = false;

    MetricsFactory factory = getMetricsFactory();
    if ( factory != null )
    {
      output = factory.shutdownMetrics();
    }

    return output;
  }

  /**
   * All Application implementations should use this to get the bridge to new metrics.
   *
   * @return The config in place.
   */
  public MetricsConfig getConfig()
  {
    return _config;
  }
}

/*
 * Checks MetricsService against the no-op provider registered for the default lookup, and against
 * a RecordingFactory handed in per test through Lookups.executeWith. Each test gets a fresh
 * preference node with a config built on it, which has metrics off until a test enables them. A
 * handler on the service's logger keeps SEVERE records, so failures to get metrics can be counted.
 * The tests trace which calls reach the factory: createMetrics only while metrics are enabled,
 * clearMetrics on clearMetricData and on switching metrics on, and the filter and shutdown passed
 * straight through.
 */
package welsatra.metrics.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openide.util.lookup.Lookups;

import rma.util.lookup.Lookup;
import welsatra.metrics.noop.NoOpMetrics;
import welsatra.metrics.noop.NoOpMetricsFactoryProvider;
import welsatra.metrics.services.config.MetricsConfig;
import welsatra.metrics.services.config.MetricsConfigBuilder;
import welsatra.metrics.services.config.MetricsInvalidValueException;

public class MetricsServiceTest
{
    /**
     * Only SEVERE records are kept, so logging at lower levels does not disturb the counts.
     */
    private final List<LogRecord> _severe = new ArrayList<>();
    private final Handler _handler = new Handler()
    {
        @Override
        public void publish(LogRecord record)
        {
            if (record.getLevel() == Level.SEVERE)
            {
                _severe.add(record);
            }
        }

        @Override
        public void flush()
        {
        }

        @Override
        public void close()
        {
        }
    };
    private Preferences _prefs;
    private MetricsConfig _config;

    @Before
    public void setUp()
    {
        _prefs = Preferences.userRoot().node("welsatra-test/MetricsServiceTest");
        _config = MetricsConfigBuilder.forDefaultSettings(_prefs);
        // Attaches to the logger named by the service's simple class name. Loggers outlive the
        // test, so tearDown detaches the handler to keep handlers from piling up across tests.
        Logger.getLogger(MetricsService.class.getSimpleName()).addHandler(_handler);
    }

    @After
    public void tearDown() throws BackingStoreException
    {
        Logger.getLogger(MetricsService.class.getSimpleName()).removeHandler(_handler);
        _prefs.removeNode();
    }

    @Test
    public void createMetricsUsesTheRegisteredNoOpProvider()
    {
        _config.setMetricsEnabled(true);
        MetricsService service = new MetricsService(_config);
        // With no lookup override, the default lookup finds the no-op provider, so the service
        // returns NoOpMetrics even with metrics enabled.
        assertTrue(Lookup.getDefault().lookup(MetricsFactoryProvider.class) instanceof NoOpMetricsFactoryProvider);
        assertTrue(service.createMetrics("app", "part") instanceof NoOpMetrics);
        assertTrue(service.clearMetricData());
        assertTrue(service.shutdownMetrics());
        assertTrue(_severe.isEmpty());
    }

    @Test
    public void createMetricsUsesTheFactoryOnlyWhileEnabled()
    {
        RecordingFactory factory = new RecordingFactory();
        MetricsService service = new MetricsService(_config);
        withProvider(factory, () ->
        {
            // Metrics are still off, so the service answers with NoOpMetrics and the factory sees
            // no call.
            assertTrue(service.createMetrics("app") instanceof NoOpMetrics);
            assertTrue(factory._paths.isEmpty());
            _config.setMetricsEnabled(true);
            // Enabling takes effect on the next call without a new service, and the factory
            // receives the path array as given.
            assertSame(factory._metrics, service.createMetrics("app", "part"));
            assertEquals(Arrays.asList("app", "part"), factory._paths.get(0));
        });
        // The cached factory stays in use when the lookup no longer finds a provider.
        Lookups.executeWith(Lookups.fixed(), () -> assertSame(factory._metrics, service.createMetrics("app")));
        assertTrue(_severe.isEmpty());
    }

    @Test
    public void createMetricsRefusesBadPathsAndConfig()
    {
        MetricsService service = new MetricsService(_config);
        // A null path array and an empty one are both refused with the same exception type, and a
        // null config fails at construction.
        assertThrows(MetricsInvalidValueException.class, () -> service.createMetrics((String[]) null));
        assertThrows(MetricsInvalidValueException.class, () -> service.createMetrics());
        assertThrows(MetricsInitializationException.class, () -> new MetricsService(null));
    }

    @Test
    public void factoryReturningNullIsLoggedAndNoOpMetricsAreUsedFromThenOn()
    {
        RecordingFactory factory = new RecordingFactory();
        // A factory that returns null stands for a broken provider.
        factory._metrics = null;
        _config.setMetricsEnabled(true);
        withProvider(factory, () ->
        {
            MetricsService service = new MetricsService(_config);
            assertTrue(service.createMetrics("app") instanceof NoOpMetrics);
            // The null result is logged once as SEVERE and replaced by NoOpMetrics.
            assertEquals(1, _severe.size());
            factory._metrics = new NoOpMetrics();
            // Even once the factory would return metrics, the service keeps answering with NoOp
            // and does not call it again, so the path count stays at one.
            assertTrue(service.createMetrics("app") instanceof NoOpMetrics);
            assertEquals(1, factory._paths.size());
        });
        withProvider(null, () ->
        {
            // A provider that hands out a null factory: a new service logs two more SEVERE records
            // on its first createMetrics, taking the total from one to three.
            assertTrue(new MetricsService(_config).createMetrics("app") instanceof NoOpMetrics);
            assertEquals(3, _severe.size());
        });
    }

    @Test
    public void childMetricsComeFromTheParent()
    {
        RecordingFactory factory = new RecordingFactory();
        _config.setMetricsEnabled(true);
        withProvider(factory, () ->
        {
            MetricsService service = new MetricsService(_config);
            Metrics parent = new NoOpMetrics();
            // With a parent given, the child comes from the parent, here a NoOpMetrics, and the
            // factory is not asked.
            assertTrue(service.createMetrics(parent, "child") instanceof NoOpMetrics);
            assertTrue(factory._paths.isEmpty());
            // With no child path, the parent itself comes back; a null parent with no path gives
            // null.
            assertSame(parent, service.createMetrics(parent));
            assertNull(service.createMetrics((Metrics) null));
            // A null parent with a path falls back to the factory.
            assertSame(factory._metrics, service.createMetrics((Metrics) null, "child"));
        });
    }

    @Test
    public void noOpMetricsRecordNothing()
    {
        // Metrics are off by default, so these are no-op: every call is accepted and every count
        // stays zero.
        Metrics metrics = new MetricsService(_config).createMetrics("app");
        Timer timer = metrics.createTimer();
        try (Timer.Context context = timer.start())
        {
            Counter counter = metrics.createCounter();
            counter.inc();
            counter.inc(5);
            counter.dec();
            assertEquals(0, counter.getCount());
            Meter meter = metrics.createMeter();
            meter.mark(3);
            assertEquals(0, meter.getCount());
            metrics.createHistogram().update(7);
            // remove reports true even though nothing was recorded.
            assertTrue(metrics.remove(counter));
            assertTrue(metrics.createMetrics("child") instanceof NoOpMetrics);
        }
    }

    @Test
    public void clearMetricDataSetsATimeStampedPrefixAndClearsTheFactory()
    {
        RecordingFactory factory = new RecordingFactory();
        withProvider(factory, () ->
        {
            MetricsService service = new MetricsService(_config);
            // The service returns the factory's answer, false here, and the factory's clear runs
            // once.
            assertFalse(service.clearMetricData());
            assertEquals(1, factory._clears);
            // The new prefix has the form dddd-dd-dd dddd-dd, and it is stored in the preference
            // node as well as read back through the config.
            assertTrue(_config.getFilePrefix().matches("\\d{4}-\\d{2}-\\d{2} \\d{4}-\\d{2}"));
            assertEquals(_config.getFilePrefix(), _prefs.get(MetricsConfig.METRICS_FILE_PREFIX_PREF, null));
        });
    }

    @Test(timeout = 10000)
    public void enablingMetricsClearsOnlyWhenSwitchingToTrue() throws InterruptedException
    {
        RecordingFactory factory = new RecordingFactory();
        // A collected service's listener must not hang the clear that a later service sets off.
        WeakReference<MetricsService> dropped = new WeakReference<>(new MetricsService(_config));
        // Loops until the garbage collector has cleared the dropped service; the test timeout
        // bounds the wait.
        while (dropped.get() != null)
        {
            System.gc();
            Thread.sleep(10);
        }
        withProvider(factory, () ->
        {
            // Creating the service is enough for switching metrics from false to true to clear the
            // factory.
            MetricsService service = new MetricsService(_config);
            _config.setMetricsEnabled(true);
            assertEquals(1, factory._clears);
            // Setting true again and then false clears nothing; only a switch to true does.
            _config.setMetricsEnabled(true);
            _config.setMetricsEnabled(false);
            assertEquals(1, factory._clears);
            _config.setMetricsEnabled(true);
            assertEquals(2, factory._clears);
            assertSame(_config, service.getConfig());
        });
    }

    @Test
    public void filterAndShutdownReachTheFactory()
    {
        RecordingFactory factory = new RecordingFactory();
        withProvider(factory, () ->
        {
            MetricsService service = new MetricsService(_config);
            // The filter is passed straight to the factory.
            service.setFilter(MetricsFilter.ALL);
            assertSame(MetricsFilter.ALL, factory._filter);
            // shutdownMetrics returns whatever the factory answers.
            assertFalse(service.shutdownMetrics());
            factory._shutdownAnswer = true;
            assertTrue(service.shutdownMetrics());
        });
    }

    /**
     * Supplies a provider that hands out the given factory, or null, to the code it runs.
     */
    private static void withProvider(MetricsFactory factory, Runnable code)
    {
        MetricsFactoryProvider provider = service -> factory;
        // executeWith swaps the default lookup only while code runs, so the provider is gone once
        // it returns.
        Lookups.executeWith(Lookups.singleton(provider), code);
    }

    /**
     * Records each path array and counts clears; the test can set the metrics it returns and its
     * shutdown answer.
     */
    private static final class RecordingFactory implements MetricsFactory
    {
        private final List<List<String>> _paths = new ArrayList<>();
        private Metrics _metrics = new NoOpMetrics();
        private MetricsFilter _filter;
        private boolean _shutdownAnswer;
        private int _clears;

        @Override
        public Metrics createMetrics(String... paths)
        {
            _paths.add(Arrays.asList(paths));
            return _metrics;
        }

        @Override
        public boolean shutdownMetrics()
        {
            return _shutdownAnswer;
        }

        @Override
        public boolean clearMetrics()
        {
            _clears++;
            // Always reports failure, which clearMetricData passes on to its caller.
            return false;
        }

        @Override
        public void setMetricsFilter(MetricsFilter filter)
        {
            _filter = filter;
        }
    }
}

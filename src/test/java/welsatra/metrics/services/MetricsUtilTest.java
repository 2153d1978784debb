/*
 * Checks MetricsUtil's helpers: reading a properties file whose path a system property names,
 * joining path strings, and describing bad path arrays. The properties test also feeds the result
 * into MetricsConfigBuilder to show that a key from the file reaches the config. tearDown clears
 * the system property so one test's setting cannot leak into the next.
 */
package welsatra.metrics.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import welsatra.metrics.services.config.MetricsConfig;
import welsatra.metrics.services.config.MetricsConfigBuilder;

public class MetricsUtilTest
{
    /**
     * A property name used only by these tests, so setting and clearing it touches no real
     * setting.
     */
    private static final String PROPERTY = "welsatra.test.metrics.config";

    @After
    public void tearDown()
    {
        System.clearProperty(PROPERTY);
    }

    @Test
    public void propertiesFileNamedBySystemPropertyConfiguresMetrics() throws Exception
    {
        Path file = Files.createTempFile("metrics", ".properties");
        try
        {
            // The file holds the single line csv-delim=;, written as UTF-8.
            Files.write(file, Collections.singletonList("csv-delim=;"), StandardCharsets.UTF_8);
            System.setProperty(PROPERTY, file.toString());
            Properties props = MetricsUtil.readPropertiesFromSystemProperty(PROPERTY);
            MetricsConfig config = new MetricsConfigBuilder().withPropertiesFile(props).build();
            assertEquals(";", config.getCsvDelimiter());
        }
        finally
        {
            // The temp file is deleted even when an assertion fails.
            Files.delete(file);
        }
    }

    @Test
    public void readingPropertiesFailsOnMissingFileAndBadNameAndGivesNullWhenUnset() throws Exception
    {
        // An unset property gives null rather than an error, a set property that names a missing
        // file throws, and a null or empty property name is refused.
        assertNull(MetricsUtil.readPropertiesFromSystemProperty(PROPERTY));
        System.setProperty(PROPERTY, "does-not-exist.properties");
        assertThrows(FileNotFoundException.class, () -> MetricsUtil.readPropertiesFromSystemProperty(PROPERTY));
        assertThrows(IllegalArgumentException.class, () -> MetricsUtil.readPropertiesFromSystemProperty(null));
        assertThrows(IllegalArgumentException.class, () -> MetricsUtil.readPropertiesFromSystemProperty(""));
    }

    @Test
    public void concatPathAddsOneSeparatorOfThePathsKind()
    {
        assertEquals("a/b/c", MetricsUtil.concatPath("a/b", "c"));
        // A trailing and a leading separator collapse into one, and a backslash path is joined
        // with a backslash.
        assertEquals("a/b", MetricsUtil.concatPath("a/", "/b"));
        assertEquals("C:\\dir\\x", MetricsUtil.concatPath("C:\\dir", "x"));
        // A null tail returns the head unchanged, while a null head gives null.
        assertEquals("a", MetricsUtil.concatPath("a", null));
        assertNull(MetricsUtil.concatPath(null, "a"));
    }

    @Test
    public void pathErrorsReportNullAndEmptyArrays()
    {
        assertEquals("Path values are null.", MetricsUtil.getPathErrors(null));
        assertEquals("Path list is empty", MetricsUtil.getPathErrors(new String[0]));
        // A valid array gives null, meaning no errors.
        assertNull(MetricsUtil.getPathErrors(new String[]{"app"}));
    }
}

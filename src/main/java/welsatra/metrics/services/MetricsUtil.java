package welsatra.metrics.services;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Utility methods on Metrics
 */
public final class MetricsUtil
{
  private static final String SEPARATOR = "/";

  private MetricsUtil()
  {
    throw new AssertionError( "Utility class instantiated" );
  }

  /**
   * Concat a path and another section of a path together.
   * @param path Base path
   * @param newPart Part to add to the existing path
   * @return A combined path from the two parts.
   */
  public static String concatPath(String path , String newPart){
    // If either side is null, path is returned unchanged, so concatPath(null, "a") gives null.
    if ( path != null && newPart != null )
    {
      String slash = SEPARATOR;
      // A separator is added only when path lacks one, and a backslash is used if path already
      // contains one. Example: "C:\dir" with "x" gives "C:\dir\x", and "a/b" with "c" gives
      // "a/b/c".
      if ( ! ( path.endsWith( "\\" ) || path.endsWith( SEPARATOR ) ) )
      {
        if ( path.indexOf( '\\' ) > -1 )
        {
          slash = "\\";
        }
        path = path.concat( slash );
      }
      // One leading separator is dropped from newPart so the join is not doubled: "a/" with "/b"
      // gives "a/b". Only a single character is stripped.
      if ( newPart.startsWith( "\\" ) || newPart.startsWith( SEPARATOR ) )
      {
        newPart = newPart.substring( 1 );
      }
      path = path.concat( newPart );
    }

    return path;
  }

  /**
   * Helper method to check for path errors.
   * @param paths The paths in question to check.
   * @return An error message if errors exist, otherwise null.
   */
  public static String getPathErrors( String[] paths )
  {
    String error = null;
    // Only the array itself is checked; null or empty elements inside it pass.
    if ( paths == null )
    {
      error = "Path values are null.";
    }
    else if ( paths.length == 0 )
    {
      error = "Path list is empty";
    }
    return error;
  }

  /**
   * Used to configure your properties via system properties at runtime.
   * @param systemProperty System property that points to a valid properties
   *                       file on disk.
   * @return Properties loaded from the properties file associated with
   * the system property.
   * @throws IOException If the file cannot be read.
   */
  public static Properties readPropertiesFromSystemProperty(String systemProperty)
          throws IOException
  {
    Properties output = null;
    // An unset system property returns null rather than empty Properties, while a null or empty
    // property name is an error.
    if ( systemProperty != null && ! systemProperty.isEmpty() )
    {
      String property = System.getProperty( systemProperty );
      if ( property != null )
      {
        Path path = Paths.get( property );
        if ( ! Files.exists(path) )
        {
          throw new FileNotFoundException( "Unable to find configuration file for system property '"
                  + systemProperty + "'."+System.lineSeparator()+"Expected file location: "
                  + path.toAbsolutePath().toString() + System.lineSeparator() + "System property value: "+property );
        }
        // The reader is closed even if load fails; Files.newBufferedReader reads the file as
        // UTF-8.
        try ( BufferedReader reader = Files.newBufferedReader(path) )
        {
          output = new Properties();
          output.load( reader );
        }
      }
    }
    else
    {
      throw new IllegalArgumentException("Unable to read system property, the property requested is" +
              " either null or empty.");
    }
    return output;
  }
}

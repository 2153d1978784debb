package rma.util.lookup;

/**
 * Stand-in for the outside class rma.util.lookup.Lookup, which no package registry serves. It has
 * only the members this library calls and hands on to the NetBeans lookup library, whose default
 * lookup reads the META-INF/services registrations on the class path.
 */
public final class Lookup
{
  private static final Lookup DEFAULT = new Lookup();

  private Lookup()
  {
  }

  public static Lookup getDefault()
  {
    return DEFAULT;
  }

  /**
   * @return The first registered instance of the class, or null when none is registered.
   */
  public <T> T lookup( Class<T> clazz )
  {
    return org.openide.util.Lookup.getDefault().lookup( clazz );
  }
}

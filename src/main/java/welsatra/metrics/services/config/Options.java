/*
 * Read-only typed lookups where null means the property is absent.
 */
package welsatra.metrics.services.config;

public interface Options
{
    public Integer getInt(String property);
    public Boolean getBoolean(String property);
    public String getString(String property);
}

/*
 * Stores and reads the three overlay colours (background, foreground, indicator) as ARGB ints in a
 * loading_gui child node of the caller's Preferences, using built-in defaults when a key is
 * absent. Every public getter and setter goes through the private get and set, which look up the
 * child node on each call, so a value saved by a setter is what the matching getter returns later.
 */
package welsatra.loading.gui.prefs;

import java.awt.Color;
import java.util.prefs.Preferences;

public class Constants {

    private static final String BACKGROUND_COLOR_PREF = "bg_color";
    private static final String FOREGROUND_COLOR_PREF = "fg_color";
    private static final String INDICATOR_COLOR_PREF = "indicator_color";
    /**
     * The defaults are packed ARGB ints; every place that turns them into a Color passes true so
     * the top byte is kept as alpha.
     */
    protected static final int DEFAULT_BACKGROUND_COLOR = 0x19000000;
    protected static final int DEFAULT_FOREGROUND_COLOR = 0xff000000;
    protected static final int DEFAULT_INDICATOR_COLOR = 0xffffffff;
    private static final String PREF_ROOT = "loading_gui";

    public static Color getBgColor(Preferences prefs) {
        return get(prefs, BACKGROUND_COLOR_PREF, DEFAULT_BACKGROUND_COLOR);
    }

    public static Color getFgColor(Preferences prefs) {
        return get(prefs, FOREGROUND_COLOR_PREF, DEFAULT_FOREGROUND_COLOR);
    }

    public static Color getIndicatorColor(Preferences prefs) {
        return get(prefs, INDICATOR_COLOR_PREF, DEFAULT_INDICATOR_COLOR);
    }

    public static void setBgColor(Preferences prefs, Color color) {
        set(prefs, BACKGROUND_COLOR_PREF, color);
    }

    public static void setFgColor(Preferences prefs, Color color) {
        set(prefs, FOREGROUND_COLOR_PREF, color);
    }

    public static void setIndicatorColor(Preferences prefs, Color color) {
        set(prefs, INDICATOR_COLOR_PREF, color);
    }

    /**
     * Each call builds a new Color from the DEFAULT_ constants.
     */
    public static Color getDefaultBgColor() {
        return new Color(DEFAULT_BACKGROUND_COLOR, true);
    }

    public static Color getDefaultFgColor() {
        return new Color(DEFAULT_FOREGROUND_COLOR, true);
    }

    public static Color getDefaultIndicatorColor() {
        return new Color(DEFAULT_INDICATOR_COLOR, true);
    }

    private static Preferences getPrefs(Preferences prefs) {
        return prefs.node(PREF_ROOT);
    }

    /**
     * Preferences.getInt yields def when the key is missing or its stored value is not a valid
     * int; the Color is built with alpha kept, so a translucent colour survives a save and load.
     */
    private static Color get(Preferences prefs, String name, int def) {
        Preferences node = getPrefs(prefs);
        int iColor = node.getInt(name, def);
        return new Color(iColor, true);
    }

    /**
     * Color.getRGB packs alpha into the top byte, which get restores by reading with hasAlpha
     * true.
     */
    private static void set(Preferences prefs, String name, Color color) {
        set(prefs, name, color.getRGB());
    }

    private static void set(Preferences prefs, String name, int value) {
        Preferences node = getPrefs(prefs);
        node.putInt(name, value);
    }
}

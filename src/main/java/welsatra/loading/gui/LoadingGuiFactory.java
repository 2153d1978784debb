/*
 * Returns a new SpinningLoadingGui, built from the given parent component and preferences, on each
 * call.
 */
package welsatra.loading.gui;

import java.awt.Component;
import java.util.prefs.Preferences;

import welsatra.loading.gui.ui.SpinningLoadingGui;

public class LoadingGuiFactory {

    public static LoadingGui getLoadingGui(final Component parentComponent, final Preferences prefs) {
        return new SpinningLoadingGui(parentComponent, prefs);
    }
}

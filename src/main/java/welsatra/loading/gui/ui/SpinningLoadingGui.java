/*
 * Drives a loading overlay by swapping its state object: start installs a running state with
 * optional text, stop installs a stopped state, and stopWithError installs a blocking state
 * carrying the message, each built from this instance and its preferences.
 */
package welsatra.loading.gui.ui;

import java.awt.Component;
import java.util.prefs.Preferences;

import javax.swing.plaf.LayerUI;

import welsatra.loading.gui.states.BlockingState;
import welsatra.loading.gui.states.RunningState;
import welsatra.loading.gui.states.StoppedState;

public class SpinningLoadingGui<T extends Component> extends AbstractLoadingGui {
    
    public SpinningLoadingGui(Component parentComponent, Preferences prefs) {
        super(parentComponent, prefs);
    }
    
    /**
     * Creates a new SpinningLoadingGui with no parent component and the user
     * root Preferences.  See Constants class for more information.
     */
    public SpinningLoadingGui() {
        this(null, Preferences.userRoot());
    }
    
    @Override
    public void start(String text) {
        // Clears the shutdown flag before the new state takes over; stop leaves the flag as it is.
        setShutdown(false);
        setState(new RunningState(this, text, getPrefs()));
    }

    @Override
    public void stop() {
        setState(new StoppedState(this, getPrefs()));
    }
    
    @Override
    public void start() {
        // Delegates with an empty string rather than null, so the running state always gets text.
        start("");
    }

    @Override
    public LayerUI<T> getLayer() {
        // Returning this compiles only because the superclass is itself a LayerUI.
        return this;
    }

    @Override
    public void stopWithError(String error) {
        setShutdown(false);
        setState(new BlockingState(this, error, getPrefs()));
    }
}

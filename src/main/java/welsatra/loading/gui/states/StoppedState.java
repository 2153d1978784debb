/*
 * Idle state with empty text, no drawing and no input blocking; starting it only schedules a
 * repaint.
 */
package welsatra.loading.gui.states;

import java.util.prefs.Preferences;

public class StoppedState extends AbstractState {

    public StoppedState(IStateMachine stateMachine, Preferences prefs) {
	super(stateMachine, "", prefs);
    }

    @Override
    public void initState() {
	repaintStateMachine();
    }

    @Override
    public void shutdown() {
	super.shutdown();
    }
}

/*
 * Variant of the running state that keeps the background fill, text and input consumption but
 * starts no timer and draws no spinner; construction schedules one repaint.
 */
package welsatra.loading.gui.states;

import java.awt.Graphics;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

public class BlockingState extends RunningState {

	public BlockingState(final IStateMachine stateMachine, String text, Preferences prefs) {
		super(stateMachine, text, prefs);
		SwingUtilities.invokeLater(() -> stateMachine.repaint());
	}

	@Override
	public void initState() {
	}

	@Override
	protected void renderIndicator(Graphics g, int w, int h) {
	}
       
}

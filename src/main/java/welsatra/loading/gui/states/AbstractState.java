/*
 * Base for the overlay's states: holds the state's text and preferences and a weak link to the
 * owning machine, and gives every paint and event hook an empty default. Colours come from the
 * machine while it is reachable and from the Constants defaults once it is gone or shutdown() has
 * cleared the link. Equality depends only on the concrete class.
 */
package welsatra.loading.gui.states;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import welsatra.loading.gui.prefs.Constants;

public abstract class AbstractState implements IState {

	/**
	 * A weak reference does not keep the machine reachable; get() yields null once it is collected
	 * or after shutdown() clears it.
	 */
	private final WeakReference<IStateMachine> _stateMachineRef;
	private String _text;
	private final Preferences _prefs;

	public AbstractState(IStateMachine stateMachine, String text, Preferences prefs) {
		_stateMachineRef = new WeakReference<>(stateMachine);
		_prefs = prefs;
		_text = text;
	}

	@Override
	public synchronized IStateMachine getStateMachine() {
		return _stateMachineRef.get();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void setText(String text) {
		_text = text;
	}

	public String getText() {
		return _text;
	}

	@Override
	public void processInputMethodEvent(InputMethodEvent e) {
	}

	@Override
	public void processKeyEvent(KeyEvent e) {
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
	}

	@Override
	public void processMouseWheelEvent(MouseWheelEvent e) {
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
	}

	public Preferences getPrefs() {
		return _prefs;
	}

	/**
	 * A null machine gives the Constants default rather than an exception; the two getters below
	 * follow the same rule.
	 */
	protected Color getBgColor() {
		IStateMachine stateMachine = getStateMachine();
		if (stateMachine != null) {
			return stateMachine.getBgColor();
		}
		return Constants.getDefaultBgColor();
	}

	protected Color getFgColor() {
		IStateMachine stateMachine = getStateMachine();
		if (stateMachine != null) {
			return stateMachine.getFgColor();
		}
		return Constants.getDefaultFgColor();
	}

	protected Color getIndicatorColor() {
		IStateMachine stateMachine = getStateMachine();
		if (stateMachine != null) {
			return stateMachine.getIndicatorColor();
		}
		return Constants.getDefaultIndicatorColor();
	}

	/**
	 * After this, getStateMachine returns null, so the colour getters use defaults and
	 * repaintStateMachine does nothing.
	 */
	@Override
	public synchronized void shutdown() {
		_stateMachineRef.clear();
	}

	protected void repaintStateMachine() {
		// Runs on the event dispatch thread. The machine is looked up there, once, because it may be
		// gone by the time it runs.
		SwingUtilities.invokeLater(() -> {
			IStateMachine stateMachine = getStateMachine();
			if (stateMachine != null) {
				stateMachine.repaint();
			}
		});
	}

	/**
	 * Only the class feeds the hash, matching equals, so two states of one type hash alike
	 * whatever their text.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 59 * hash + Objects.hashCode(this.getClass());
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		return this.getClass() == obj.getClass();
	}

}

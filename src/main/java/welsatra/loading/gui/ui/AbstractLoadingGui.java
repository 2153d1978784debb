/*
 * Draws a loading display over a Swing component through a JLayer and hands painting, input events
 * and text updates to whichever IState is current. Each state change shuts down the old state,
 * starts the new one and repaints. The parent is held weakly, so repaint both refreshes it and,
 * once the parent is collected or shutdown() has been called, shuts the current state down.
 * Colours are read from the Preferences given at construction.
 */
package welsatra.loading.gui.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

import welsatra.loading.gui.LoadingGui;
import welsatra.loading.gui.prefs.Constants;
import welsatra.loading.gui.states.IState;
import welsatra.loading.gui.states.IStateMachine;
import welsatra.loading.gui.states.StoppedState;

/**
 * A parent LayerUI element for displaying the loading app. Handles lifetime,
 * state machine, painterUI, and repaints of the loading app. Receives callback
 * events from the IStateMachine interface to receive state events.
 */
public abstract class AbstractLoadingGui<T extends Component> extends LayerUI<T> implements LoadingGui, IStateMachine {

  /**
   * Held weakly so this UI does not keep the parent alive; repaint treats a cleared reference as
   * the end of the GUI's lifetime.
   */
  private final WeakReference<Component> _parent;
  private final Preferences _prefs;
  /**
   * Starts as a StoppedState built in the constructor and receives every paint, input event and
   * text update.
   */
  private IState _state;
  private boolean _isShutdown = false;

  public AbstractLoadingGui(Component parent, Preferences prefs) {
    _parent = new WeakReference<>(parent);
    _prefs = prefs;
    _state = new StoppedState(this, prefs); //start in a stopped state.
  }

  /**
   * Synchronized so that concurrent transitions cannot interleave. An equal state is ignored, so
   * the current state is never shut down and then re-initialised. The old state is shut down
   * before the new state's initState runs, and the repaint then shows the new state.
   */
  protected synchronized final void setState(IState state) {
    if (Objects.equals(_state, state)) {
      return; //already set, do nothing.
    }
    if (_state != null) {
      _state.shutdown();
    }
    Component parent = _parent.get();
    Logger.getLogger(AbstractLoadingGui.class.getName()).log(Level.FINE, "{0} changed to {1}", new Object[]{parent == null ? null : parent.getClass().getSimpleName(), state.getClass().getSimpleName()});
    _state = state;
    if (_state != null) {
      _state.initState();
    }
    repaint();
  }

  @Override
  @SuppressWarnings("unchecked")
  public void paint(Graphics g, final JComponent c) {
    // Default layer painting runs first, so the state's drawing lands on top of it.
    super.paint(g, c);
    _state.paint(g, c);
  }

  /**
   * Repaints the parent while it is showing; shuts down the current state once
   * the parent is gone or this GUI has been shut down.
   */
  @Override
  public void repaint() {
    Component parent = _parent.get();
    if (parent != null && parent.isShowing() && !_isShutdown) {
      parent.repaint(); //normal pulse and repaint
    }
    // This check ignores isShowing, so a hidden parent that is still alive is neither repainted
    // nor shut down.
    if (parent == null || _isShutdown) { //lifetime
      _state.shutdown(); //lifetime ended, shut down the current state.
    }
  }

  @Override
  protected void processMouseEvent(MouseEvent e, JLayer<? extends T> l) {
    _state.processMouseEvent(e);
  }

  @Override
  protected void processMouseWheelEvent(MouseWheelEvent e, JLayer<? extends T> l) {
    _state.processMouseWheelEvent(e);
  }

  @Override
  protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends T> l) {
    _state.processMouseMotionEvent(e);
  }

  @Override
  protected void processInputMethodEvent(InputMethodEvent e, JLayer<? extends T> l) {
    _state.processInputMethodEvent(e);
  }

  @Override
  protected void processKeyEvent(KeyEvent e, JLayer<? extends T> l) {
    _state.processKeyEvent(e);
  }

  public Preferences getPrefs() {
    return _prefs;
  }

  @Override
  public IState getState() {
    return _state;
  }

  @Override
  public void updateText(String text) {
    _state.setText(text);
  }

  @Override
  public Color getBgColor() {
    return Constants.getBgColor(_prefs);
  }

  @Override
  public Color getFgColor() {
    return Constants.getFgColor(_prefs);
  }

  @Override
  public Color getIndicatorColor() {
    return Constants.getIndicatorColor(_prefs);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void installUI(JComponent c) {
    super.installUI(c);
    JLayer<? extends T> jlayer = (JLayer<? extends T>) c;
    // Only mouse and mouse-motion events are enabled on the layer here.
    jlayer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void uninstallUI(JComponent c) {
    JLayer<? extends T> jlayer = (JLayer<? extends T>) c;
    // The mask is cleared before the superclass call, so events stop reaching the state once the
    // UI is removed.
    jlayer.setLayerEventMask(0);
    super.uninstallUI(c);
  }

  @Override
  public void shutdown() {
    // The state is shut down before the flag is set. After that, each repaint skips the parent and
    // shuts the current state down again.
    _state.shutdown();
    _isShutdown = true;
  }

  @Override
  public boolean isShutdown() {
    return _isShutdown;
  }

  /**
   * Lets subclasses set or clear the flag directly, without shutting down the state.
   */
  protected void setShutdown(boolean value) {
    _isShutdown = value;
  }

}

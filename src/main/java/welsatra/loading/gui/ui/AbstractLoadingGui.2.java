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
 * Paints through the current state and hands it the layer's input events. The parent is held
 * weakly, so this UI does not keep it alive.
 */
public abstract class AbstractLoadingGui<T extends Component> extends LayerUI<T> implements LoadingGui, IStateMachine {
    private final WeakReference<Component> _parent;
    private final Preferences _prefs;
    private IState _state;
    private boolean _isShutdown = false;

    /**
     * Starts in a StoppedState built from the same preferences.
     */
    public AbstractLoadingGui(Component parent, Preferences prefs) {
        _parent = new WeakReference<>(parent);
        _prefs = prefs;
        _state = new StoppedState(this, prefs);
    }
    
    /**
     * The old state is shut down before the new one is initialized. Setting an equal state does
     * nothing, so it is neither restarted nor repainted.
     */
    protected final synchronized void setState(IState state) {
        if(Objects.equals(_state, state)) {
            return;
        }
        if(_state != null) {
            _state.shutdown();
        }
        Component parent = _parent.get();
        Logger.getLogger(AbstractLoadingGui.class.getName()).log(Level.FINE, "{0} changed to {1}", new Object[]{parent == null ? null : parent.getClass().getSimpleName(), state.getClass().getSimpleName()});
        _state = state;
        if(_state != null) {
            _state.initState();
        }
        repaint();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        _state.paint(g, c);
    }
    
    @Override
    public void repaint() {
        // Repaints only while the parent still exists, is showing and shutdown has not been
        // called.
        if(_parent.get() != null && _parent.get().isShowing() && !_isShutdown) {
            _parent.get().repaint();
        }
        // Once the parent has been collected or shutdown was called, the current state is shut
        // down instead of being painted.
        if(_parent.get() == null || _isShutdown) {
            _state.shutdown();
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
    public void installUI(JComponent c) {
        super.installUI(c);
        // Only mouse and mouse-motion events are enabled here, so the wheel, key and input-method
        // handlers get events only if the mask is widened.
        JLayer<? extends T> jlayer = (JLayer) c;
        jlayer.setLayerEventMask(
                AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }
    
    @Override
    public void uninstallUI(JComponent c) {
        JLayer<? extends T> jlayer = (JLayer) c;
        // The mask is cleared before the superclass uninstall, so the layer stops sending events
        // to this UI.
        jlayer.setLayerEventMask(0);
        super.uninstallUI(c);
    }

    @Override
    public void shutdown() {
        // The state object is kept after shutdown. The flag stays set until setShutdown(false),
        // and it blocks parent repaints until then.
        _state.shutdown();
        _isShutdown = true;
    }
    
    @Override
    public boolean isShutdown() {
        return _isShutdown;
    }
    
    /**
     * Lets subclasses clear the flag before switching state, so repaints reach the parent again.
     */
    protected void setShutdown(boolean value) {
        _isShutdown = value;
    }
}

/*
 * Contract for one overlay state: hooks for painting, timer actions, text and five kinds of input
 * event, plus initState to start it, shutdown to release it, and getStateMachine for its owner.
 */
package welsatra.loading.gui.states;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;

public interface IState {

    IStateMachine getStateMachine();
    
    void paint(Graphics g, JComponent c);
    
    void setText(String text);

    void actionPerformed(ActionEvent e);

    void processMouseEvent(MouseEvent e);

    void processKeyEvent(KeyEvent e);

    void processInputMethodEvent(InputMethodEvent e);

    void processMouseMotionEvent(MouseEvent e);

    void processMouseWheelEvent(MouseWheelEvent e);
    
    void shutdown();

    void initState();

}

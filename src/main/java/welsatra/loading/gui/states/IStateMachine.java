/*
 * States call back into their owner for repaints, colours, shutdown status and the active state.
 */
package welsatra.loading.gui.states;

import java.awt.Color;

public interface IStateMachine {

    void repaint();

    Color getBgColor();

    Color getFgColor();

    Color getIndicatorColor();

    boolean isShutdown();
    
    IState getState();
    
}

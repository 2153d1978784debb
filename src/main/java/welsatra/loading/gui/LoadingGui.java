package welsatra.loading.gui;

import java.awt.Component;

import javax.swing.plaf.LayerUI;

/**
 * Controls a busy overlay over a component of type T. getLayer supplies the LayerUI that a JLayer
 * wraps around that component.
 */
public interface LoadingGui<T extends Component> {

    /**
     * Display a message and start the animating.  The
     * text will remain until stop(...) is called.
     * @param text
     */
    public void start(String text);

    /**
     * Start the animation will the text remains the same
     */
    public void start();

    /**
     * Stops the animation and any text that may be
     * displayed is removed.
     */
    public void stop();

    /**
     * Stops the animation and displays an encountered error
     * @param text
     */
    public void stopWithError(String text);

    /**
     * Update the text without altering the animation if it
     * is currently running.
     * @param text
     */
    public void updateText(String text);

    void shutdown();

    LayerUI<T> getLayer();
}

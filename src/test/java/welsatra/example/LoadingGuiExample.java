/*
 * Runs a small Swing window that shows the loading overlay over a label. main hands window
 * building to the event thread, where show wires one LoadingGui, its layer and a metrics timer to
 * three buttons. Load starts the overlay, then a worker thread sleeps twice under the timer and
 * posts a text update and finally stop back onto the event thread. Fail ends with an error text.
 * Options opens a dialog whose panel saves colours to the same Preferences node the overlay was
 * built with, and only when OK is pressed.
 */
package welsatra.example;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import welsatra.loading.gui.LoadingGui;
import welsatra.loading.gui.LoadingGuiFactory;
import welsatra.loading.gui.options.LoadingGuiOptionsPanel;
import welsatra.metrics.services.MetricsService;
import welsatra.metrics.services.Timer;
import welsatra.metrics.services.config.MetricsConfigBuilder;

/**
 * Example caller of the library, kept out of its jar: a window with text under the loading
 * overlay, and Load, Fail and Options buttons. The README names the command that starts it.
 */
public final class LoadingGuiExample {
    public static void main(String[] args) {
        // Swing components must be built on the event dispatch thread, so all window building runs
        // there rather than on the main thread.
        SwingUtilities.invokeLater(LoadingGuiExample::show);
    }

    @SuppressWarnings("unchecked")
    private static void show() {
        // One node, welsatra-example, is shared by the overlay, the metrics config and the options
        // panel, so colours saved from the dialog are stored where the overlay reads them.
        Preferences prefs = Preferences.userRoot().node("welsatra-example");
        JLabel content = new JLabel("Some text under the overlay", SwingConstants.CENTER);
        // Without this size the window would pack around the label's text alone, leaving little
        // room for the overlay.
        content.setPreferredSize(new Dimension(400, 300));
        LoadingGui<JComponent> gui = LoadingGuiFactory.getLoadingGui(content, prefs);
        // Whether the timer records anything depends on the metrics config read from prefs; with
        // metrics off, the service hands out no-op metrics, as the service tests check.
        Timer timer = new MetricsService(MetricsConfigBuilder.forDefaultSettings(prefs))
            .createMetrics("example", "load").createTimer();
        JFrame frame = new JFrame("Loading overlay example");

        JButton load = new JButton("Load");
        load.addActionListener(e -> {
            // start runs on the event thread before the worker exists, so the overlay is already
            // up before any update from the worker can arrive.
            gui.start("Loading...");
            // Sleeping on the event thread would freeze the window and the spinner, so the
            // simulated work runs on its own thread.
            new Thread(() -> {
                // try-with-resources closes the context when the work ends or is interrupted, so
                // the timer measures the whole span either way.
                try (Timer.Context context = timer.start()) {
                    Thread.sleep(1500);
                    // Calls on the gui from the worker are posted back to the event thread rather
                    // than made directly.
                    SwingUtilities.invokeLater(() -> gui.updateText("Almost done..."));
                    Thread.sleep(1500);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag; the overlay is still stopped below.
                    Thread.currentThread().interrupt();
                }
                // This runs after the try on both the normal and the interrupted path, so the
                // overlay is taken down either way.
                SwingUtilities.invokeLater(gui::stop);
            }).start();
        });
        JButton fail = new JButton("Fail");
        // Replaces any running spinner with an error text; the overlay tests show it keeps
        // consuming mouse presses afterwards.
        fail.addActionListener(e -> gui.stopWithError("Something went wrong"));
        JButton options = new JButton("Options");
        options.addActionListener(e -> {
            LoadingGuiOptionsPanel panel = new ExampleOptionsPanel(prefs);
            // Cancelling or closing the dialog discards the edits, since only OK leads to save.
            if (JOptionPane.showConfirmDialog(frame, panel, "Options", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                panel.save();
            }
        });

        JPanel buttons = new JPanel();
        buttons.add(load);
        buttons.add(fail);
        buttons.add(options);
        // The overlay appears only because the content is wrapped in a JLayer with the gui's layer
        // UI; adding content on its own would show no overlay.
        frame.add(new JLayer<>(content, gui.getLayer()), BorderLayout.CENTER);
        frame.add(buttons, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Fills in the two hooks the options panel leaves to a subclass: how a colour is edited and
     * what the sample shows.
     */
    private static final class ExampleOptionsPanel extends LoadingGuiOptionsPanel {
        ExampleOptionsPanel(Preferences prefs) {
            super(prefs);
        }

        @Override
        protected Color getColorFromEditor(Color original) {
            Color picked = JColorChooser.showDialog(this, "Choose a colour", original);
            // showDialog returns null on cancel, so the original colour is kept instead of being
            // replaced by null.
            return picked == null ? original : picked;
        }

        @Override
        protected void initSampleInterface(JPanel panel) {
            // Content added here is what the options panel's sample overlay is painted over.
            panel.add(new JLabel("Sample text", SwingConstants.CENTER));
        }
    }
}

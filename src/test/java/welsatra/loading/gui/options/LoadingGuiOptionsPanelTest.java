/*
 * Checks the colour options panel without opening any dialog. A subclass answers
 * getColorFromEditor from a stack of queued colours, or with the original colour when the stack is
 * empty, and a listener counts MODIFIED events. Tests find buttons by their text through a
 * depth-first walk of the component tree, read a pixel of the swatch icon, and paint the sample
 * layer to read a corner pixel. Picks change only the panel until save writes them to the
 * preference node, which each test gets fresh and tearDown removes.
 */
package welsatra.loading.gui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import welsatra.loading.gui.prefs.Constants;

public class LoadingGuiOptionsPanelTest {
    /**
     * Holds the colour the next click should pick; each test pushes one just before the click it
     * is meant for.
     */
    private final Deque<Color> _picks = new ArrayDeque<>();
    private final AtomicInteger _modified = new AtomicInteger();
    private Preferences _prefs;
    private LoadingGuiOptionsPanel _panel;

    @Before
    public void setUp() {
        _prefs = Preferences.userRoot().node("welsatra-test/LoadingGuiOptionsPanelTest");
        _panel = new LoadingGuiOptionsPanel(_prefs) {
            @Override
            protected Color getColorFromEditor(Color original) {
                // Returning the original colour when nothing is queued behaves like a cancelled
                // chooser.
                return _picks.isEmpty() ? original : _picks.pop();
            }

            @Override
            protected void initSampleInterface(JPanel panel) {
                panel.add(new JLabel("Sample"));
            }
        };
        // Only MODIFIED events are counted; the tests expect one per edit.
        _panel.addPropertyChangeListener(LoadingGuiOptionsPanel.MODIFIED, event -> _modified.incrementAndGet());
    }

    @After
    public void tearDown() throws BackingStoreException {
        _prefs.removeNode();
    }

    @Test
    public void pickUpdatesSwatchAndSampleAndSaveWritesThePreferences() {
        // The fresh node has no stored colours, so the swatch starts at the default background.
        assertEquals(Constants.getDefaultBgColor().getRGB(), swatch("Background"));
        _picks.push(Color.RED);
        button("Background").doClick();
        _picks.push(Color.BLUE);
        button("Text").doClick();
        _picks.push(Color.GREEN);
        button("Indicator").doClick();

        // One MODIFIED event for each of the three picks.
        assertEquals(3, _modified.get());
        assertEquals(Color.RED.getRGB(), swatch("Background"));
        assertEquals(Color.BLUE.getRGB(), swatch("Text"));
        assertEquals(Color.GREEN.getRGB(), swatch("Indicator"));
        // The sample shows the new background at once, before any save.
        assertEquals(Color.RED.getRGB(), sampleCorner());
        // Preferences still hold the default, so picking edits only the panel's own copy.
        assertEquals(Constants.getDefaultBgColor(), Constants.getBgColor(_prefs));

        _panel.save();
        assertEquals(Color.RED, Constants.getBgColor(_prefs));
        assertEquals(Color.BLUE, Constants.getFgColor(_prefs));
        assertEquals(Color.GREEN, Constants.getIndicatorColor(_prefs));
    }

    @Test
    public void useDefaultsResetsTheThreeColors() {
        Constants.setBgColor(_prefs, Color.RED);
        Constants.setFgColor(_prefs, Color.BLUE);
        Constants.setIndicatorColor(_prefs, Color.GREEN);
        // The new panel reads the stored colours. The earlier listener stays on the discarded
        // panel, and _modified is still zero because nothing was edited yet.
        setUp(); // a new panel, made after the colours were stored
        assertEquals(Color.RED.getRGB(), swatch("Background"));

        button("Use Defaults").doClick();
        // Resetting all three colours fires one MODIFIED event, not three.
        assertEquals(1, _modified.get());
        assertEquals(Constants.getDefaultBgColor().getRGB(), swatch("Background"));
        assertEquals(Constants.getDefaultFgColor().getRGB(), swatch("Text"));
        assertEquals(Constants.getDefaultIndicatorColor().getRGB(), swatch("Indicator"));
        // After save, reading the text colour gives the default again.
        _panel.save();
        assertEquals(Constants.getDefaultFgColor(), Constants.getFgColor(_prefs));
    }

    private AbstractButton button(String text) {
        // A depth-first walk with an explicit stack that returns the first button whose text
        // matches exactly, so button texts need to differ.
        Deque<Component> components = new ArrayDeque<>();
        components.push(_panel);
        while (!components.isEmpty()) {
            Component component = components.pop();
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                for (Component child : ((Container) component).getComponents()) {
                    components.push(child);
                }
            }
        }
        // Failing with an AssertionError makes a missing button show up as a test failure that
        // names it.
        throw new AssertionError("No button " + text);
    }

    private int swatch(String text) {
        ImageIcon icon = (ImageIcon) button(text).getIcon();
        assertNotNull(icon);
        // Reads the pixel at (8,8), so the swatch image must be at least 9 by 9, and the icon must
        // wrap a BufferedImage for the cast to succeed.
        return ((BufferedImage) icon.getImage()).getRGB(8, 8);
    }

    private int sampleCorner() {
        JLayer<?> sample = null;
        // The last JLayer among the panel's direct children is taken as the sample; nested layers
        // are not searched.
        for (Component component : _panel.getComponents()) {
            if (component instanceof JLayer) {
                sample = (JLayer<?>) component;
            }
        }
        assertNotNull(sample);
        // The panel is never shown, so the sample is sized and laid out by hand before painting.
        sample.setSize(200, 100);
        sample.doLayout();
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        sample.paint(g);
        g.dispose();
        // The corner pixel is where the test expects the picked background colour to show.
        return image.getRGB(1, 1);
    }
}

/*
 * Checks the overlay built by LoadingGuiFactory by painting its JLayer into an image and counting
 * pixels of three distinct colours stored beforehand as background, text and indicator. setUp
 * gives each test a fresh preference node, a panel that claims to be showing and counts its
 * repaint calls, and a sized, notified layer. tearDown shuts the gui down and removes the node.
 * Tests drive start, updateText, stop, stopWithError and shutdown, then judge the result by which
 * colours are painted, by repaint counts over time and by whether a synthetic mouse press is
 * consumed.
 */
package welsatra.loading.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import welsatra.loading.gui.prefs.Constants;
import welsatra.loading.gui.ui.SpinningLoadingGui;

public class LoadingGuiTest {
    /**
     * Pure red, blue and green differ from each other and from the white panel, so an exact pixel
     * match tells which part of the overlay drew it.
     */
    private static final Color BACKGROUND = Color.RED;
    private static final Color TEXT = Color.BLUE;
    private static final Color INDICATOR = Color.GREEN;
    /**
     * Incremented by whatever thread triggers repaints and read from the test thread, hence
     * atomic.
     */
    private final AtomicInteger _repaints = new AtomicInteger();
    private Preferences _prefs;
    private JPanel _component;
    private LoadingGui<JComponent> _gui;
    private JLayer<JComponent> _layer;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        _prefs = Preferences.userRoot().node("welsatra-test/LoadingGuiTest");
        Constants.setBgColor(_prefs, BACKGROUND);
        Constants.setFgColor(_prefs, TEXT);
        Constants.setIndicatorColor(_prefs, INDICATOR);
        // Stands for a component on screen, so that the overlay's repaints reach it and are counted.
        _component = new JPanel() {
            @Override
            public boolean isShowing() {
                return true;
            }

            @Override
            public void repaint() {
                _repaints.incrementAndGet();
            }
        };
        _component.setBackground(Color.WHITE);
        _gui = LoadingGuiFactory.getLoadingGui(_component, _prefs);
        _layer = new JLayer<>(_component, _gui.getLayer());
        // Nothing ever lays these out in a window, so the layer and its view get their 300 by 200
        // area by hand.
        _layer.setSize(300, 200);
        _layer.doLayout();
        // addNotify is what a real parent would call on being shown; tearDown pairs it with
        // removeNotify.
        _layer.addNotify();
    }

    @After
    public void tearDown() throws BackingStoreException {
        // Shutting down first ends any running animation before the layer is detached and the node
        // removed.
        _gui.shutdown();
        _layer.removeNotify();
        _prefs.removeNode();
    }

    @Test
    public void runningOverlayPaintsSpinsAndConsumesMouseInput() throws Exception {
        _gui.start("Loading");
        BufferedImage first = paint();
        assertTrue(has(first, BACKGROUND));
        assertTrue(has(first, INDICATOR));
        assertTrue(has(first, TEXT));
        int before = _repaints.get();
        // Polls at most 40 times at 50 ms, about two seconds, and leaves as soon as three repaints
        // have arrived, so a slow machine still passes without a fixed long wait.
        for (int i = 0; i < 40 && _repaints.get() - before < 3; i++) {
            Thread.sleep(50);
        }
        assertTrue(_repaints.get() - before >= 3);
        // The indicator is expected to have moved since the first paint, which changes how many
        // green pixels it covers.
        assertNotEquals(count(first, INDICATOR), count(paint(), INDICATOR));
        assertTrue(mousePressConsumed());
    }

    @Test
    public void updateTextChangesThePaintedText() {
        _gui.start("A");
        // Longer text covers more blue pixels, so comparing the counts stands in for comparing the
        // rendered strings.
        int shortText = count(paint(), TEXT);
        _gui.updateText("Reading a large file");
        assertTrue(count(paint(), TEXT) > shortText);
    }

    @Test
    public void stopPaintsNothingAndLetsInputThrough() throws Exception {
        _gui.start("Loading");
        _gui.stop();
        assertNoMoreRepaints();
        BufferedImage image = paint();
        assertFalse(has(image, BACKGROUND) || has(image, INDICATOR) || has(image, TEXT));
        assertFalse(mousePressConsumed());
    }

    @Test
    public void stopWithErrorPaintsTextWithoutSpokesOrTimer() throws Exception {
        _gui.start("Loading");
        _gui.stopWithError("Failed");
        assertNoMoreRepaints();
        BufferedImage image = paint();
        assertTrue(has(image, BACKGROUND));
        assertTrue(has(image, TEXT));
        // With no green left, the spokes are gone while the background and the error text remain.
        assertFalse(has(image, INDICATOR));
        assertTrue(mousePressConsumed());
    }

    @Test
    public void shutdownEndsTheStateAndItsRepaints() throws Exception {
        _gui.start("Loading");
        _gui.shutdown();
        assertNoMoreRepaints();
        assertFalse(has(paint(), BACKGROUND));
    }

    @Test
    public void guiWithoutParentStartsAndStops() {
        // Built without a parent component or preferences, the gui only has to get through the
        // whole call sequence without throwing; nothing else is asserted.
        SpinningLoadingGui<JComponent> gui = new SpinningLoadingGui<>();
        gui.start("Loading");
        gui.updateText("Still loading");
        gui.stop();
        gui.start();
        gui.stopWithError("Failed");
        gui.shutdown();
    }

    @Test
    public void colorsRoundTripWithAlphaAndFallBackToDefaults() throws BackingStoreException {
        // Alpha 0x80 must survive the store and the load, so the stored form has to keep the alpha
        // channel.
        Color translucent = new Color(0x12, 0x34, 0x56, 0x80);
        Constants.setBgColor(_prefs, translucent);
        assertEquals(translucent, Constants.getBgColor(_prefs));
        assertEquals(0x80, Constants.getBgColor(_prefs).getAlpha());
        // setUp stored three colours, and setting the background again overwrote its key rather
        // than adding one, so the loading_gui child node holds exactly three keys.
        assertEquals(3, _prefs.node("loading_gui").keys().length);
        // Once the node is gone, every getter falls back to its default.
        _prefs.node("loading_gui").removeNode();
        assertEquals(Constants.getDefaultBgColor(), Constants.getBgColor(_prefs));
        assertEquals(Constants.getDefaultFgColor(), Constants.getFgColor(_prefs));
        assertEquals(Constants.getDefaultIndicatorColor(), Constants.getIndicatorColor(_prefs));
        // The default background is translucent: alpha 0x19, which is 25 of 255.
        assertEquals(0x19, Constants.getBgColor(_prefs).getAlpha());
    }

    private BufferedImage paint() {
        // ARGB pixels carry the same alpha byte that Color.getRGB includes, so the comparisons in
        // count can be exact.
        BufferedImage image = new BufferedImage(_layer.getWidth(), _layer.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        _layer.paint(g);
        g.dispose();
        return image;
    }

    private static boolean has(BufferedImage image, Color color) {
        return count(image, color) > 0;
    }

    private static int count(BufferedImage image, Color color) {
        int count = 0;
        for (int rgb : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())) {
            // Both sides pack alpha into the top byte, so a pixel of the same hue with a different
            // alpha does not count.
            count += rgb == color.getRGB() ? 1 : 0;
        }
        return count;
    }

    private boolean mousePressConsumed() {
        // A left-button press at (5,5) with one click, aimed at the panel inside the layer; the
        // layer's UI sees it on the way and may consume it.
        MouseEvent event = new MouseEvent(_component, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 5, 5, 1, false, MouseEvent.BUTTON1);
        _component.dispatchEvent(event);
        return event.isConsumed();
    }

    private void assertNoMoreRepaints() throws Exception {
        // Flushes events already posted, such as a last repaint from stop, before the baseline is
        // read.
        SwingUtilities.invokeAndWait(() -> { });
        int before = _repaints.get();
        // 300 ms leaves room for several animation ticks, and the second flush runs any repaint
        // they posted, so an unchanged count shows the animation has ended.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(before, _repaints.get());
    }
}

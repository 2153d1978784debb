/*
 * Animated busy state: initState starts a Swing Timer, each tick advances _angle one spoke
 * position and asks for a repaint, and paint draws a background fill, the rotating spoke ring and
 * fitted text. A tick that finds the machine gone, shut down, or holding a different state shuts
 * this state down, stopping the timer. All input events are consumed.
 */
package welsatra.loading.gui.states;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.Timer;

public class RunningState extends AbstractState implements ActionListener {

	private static final int FRAMES_PER_SECOND = 10;
	private static final int DEFAULT_FONT_SIZE = 24;
	private static final int MIN_FONT_SIZE = 10;
	private static final int MAX_FONT_SIZE = 30;
	private static final int TOTAL_LINES = 16;
	private int _angle;
	private Timer _timer;

	public RunningState(final IStateMachine stateMachine, String text, Preferences prefs) {
		super(stateMachine, text, prefs);
	}

	@Override
	public void initState() {
		// 1000 / 10 gives a 100 ms delay between ticks.
		int tick = 1000 / FRAMES_PER_SECOND;
		_timer = new Timer(tick, this);
		if (_timer.isRunning()) {
			_timer.restart();
			actionPerformed(null);
		} else {
			_timer.start();
		}
		repaintStateMachine();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final IStateMachine stateMachine = getStateMachine();
		// The identity check retires a state that another has replaced, so its timer stops on the
		// first tick after the swap.
		if (stateMachine != null && !stateMachine.isShutdown() && stateMachine.getState() == this) {
			// With 16 lines _angle runs 0 to 15 and back to 0, so one full turn takes 16 ticks, or
			// 1.6 s.
			_angle++;
			if (_angle >= TOTAL_LINES) {
				_angle = 0;
			}
			repaintStateMachine();
		} else {
			shutdown();
		}
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		final IStateMachine stateMachine = getStateMachine();
		if ((stateMachine == null) || (stateMachine.isShutdown())) {
			return;
		}
		int w = c.getWidth();
		int h = c.getHeight();
		Graphics2D g2 = (Graphics2D) g.create();
		renderBackgroundLayer(g2, w, h);
		renderIndicator(g2, w, h);
		renderText(g2, w, h);
		g2.dispose();
	}

	protected void renderBackgroundLayer(Graphics g, int w, int h) {
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.setColor(getBgColor());
			g2d.fillRect(0, 0, w, h);
		} finally {
			g2d.dispose();
		}
	}

	protected void renderIndicator(Graphics g, int w, int h) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			// Sizes follow the smaller side: a 400x300 area gives s = 30, spokes from 30 to 60 px
			// out from the centre, stroke width 7.
			int s = Math.min(w, h) / 10;
			int cx = w / 2;
			int cy = h / 2;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(new BasicStroke(s / 4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.setPaint(getIndicatorColor());
			// Turns the whole ring by _angle steps of 2π/16, so the ring's starting spoke moves
			// one position each tick.
			g2.rotate((Math.PI * 2 / TOTAL_LINES) * _angle, cx, cy);
			for (int i = 0; i < TOTAL_LINES; i++) {
				// Alpha is set after each line is drawn, so spoke 0 uses the default opaque
				// composite, spoke 1 alpha 1, then each later spoke 1/15 fainter, down to 1/15 for
				// spoke 15.
				final float scale = (TOTAL_LINES - i - 1f) / (TOTAL_LINES - 1f);
				g2.drawLine(cx + s, cy, cx + (s * 2), cy);
				g2.rotate(-(Math.PI * 2 / TOTAL_LINES), cx, cy);
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, scale));
			}
		} finally {
			g2.dispose();
		}
	}

	protected void renderText(Graphics g, int w, int h) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			String text = getText();
			if (text == null || text.isEmpty()) {
				return;
			}
			Font font = new Font("Tahoma", Font.PLAIN, DEFAULT_FONT_SIZE);
			final FontMetrics tempFm = g2.getFontMetrics(font);
			final Rectangle2D tempBounds = tempFm.getStringBounds(text, g);
			// Measured at 24 pt, text is fitted to half the width and about a third of the height:
			// a 200 px wide run in a 400 px area gives 400/200*0.5 = 1, so 24 pt if that factor is
			// the smaller, then clamped to 10..30 pt.
			double ratio = Math.min((w / tempBounds.getWidth()) * 0.5, (h / tempBounds.getHeight()) * 0.32);
			ratio = Math.min(Math.max(ratio * DEFAULT_FONT_SIZE, MIN_FONT_SIZE), MAX_FONT_SIZE);
			font = new Font("Tahoma", Font.PLAIN, (int) ratio);
			FontRenderContext frc = g2.getFontRenderContext();
			TextLayout layout = new TextLayout(text, font, frc);
			final Rectangle2D bounds = layout.getBounds();
			int width = (int) Math.round(bounds.getWidth());
			int height = (int) Math.round(bounds.getHeight());
			g2.setColor(getFgColor());
			layout.draw(g2, (w - width) / 2, (h - height) / 2);
		} finally {
			g2.dispose();
		}
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
		e.consume();
	}

	@Override
	public void processKeyEvent(KeyEvent e) {
		e.consume();
	}

	@Override
	public void processInputMethodEvent(InputMethodEvent e) {
		e.consume();
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		e.consume();
	}

	@Override
	public void processMouseWheelEvent(MouseWheelEvent e) {
		e.consume();
	}

	/**
	 * Clears the machine link, then stops the timer and detaches this listener so no more ticks
	 * arrive.
	 */
	@Override
	public synchronized void shutdown() {
		super.shutdown();
		if (_timer != null) {
			_timer.stop();
			_timer.removeActionListener(this);
			_timer = null;
		}
	}
}

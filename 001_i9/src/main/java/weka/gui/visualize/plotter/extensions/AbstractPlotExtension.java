package weka.gui.visualize.plotter.extensions;

import java.awt.Graphics2D;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Layer drawn over a plot's datasets and axes. It may take room from the plot (getShrinkX/Y) and
 * holds the mouse listeners that the PlotPanel showing the plot passes its mouse events to.
 */
public abstract class AbstractPlotExtension {
	private final List<MouseListener> mouseListeners = new ArrayList<MouseListener>();
	private final List<MouseMotionListener> mouseMotionListeners = new ArrayList<MouseMotionListener>();

	/**
	 * Draws the extension in the plot's coordinates (origin at the top left of the gap).
	 */
	public abstract void draw(Graphics2D g, int plotWidth, int plotHeight);

	/**
	 * @return pixels the plot leaves free on the right for this extension
	 */
	public int getShrinkX() {
		return 0;
	}

	/**
	 * @return pixels the plot leaves free at the bottom for this extension
	 */
	public int getShrinkY() {
		return 0;
	}

	public MouseListener[] getMouseListeners() {
		return mouseListeners.toArray(new MouseListener[0]);
	}

	public MouseMotionListener[] getMouseMotionListeners() {
		return mouseMotionListeners.toArray(new MouseMotionListener[0]);
	}

	public void addMouseListener(MouseListener l) {
		mouseListeners.add(l);
	}

	public void addMouseMotionListener(MouseMotionListener l) {
		mouseMotionListeners.add(l);
	}
}

package weka.gui.visualize.plotter.data;

import java.awt.Color;
import java.util.ArrayList;

import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.plotter.data.spots.RectangleSpot;

/**
 * Bar in data units with one RectangleSpot. Subclasses set the pixel thickness (width) when they
 * update the spot.
 */
public abstract class AbstractBar extends AbstractDataObject {

	protected double x;
	protected double y;
	protected double height;
	protected int width;

	public AbstractBar(double x, double y, double height) {
		this.x = x;
		this.y = y;
		this.height = height;
	}

	public AbstractBar(double x, double y, double height, Color color) {
		this(x, y, height);
		this.color = color;
	}

	/**
	 * Runs from the AbstractDataObject constructor, before the fields above are set.
	 */
	@Override
	public void initSpots() {
		spots = new ArrayList<AbstractSpot>(1);
		spots.add(new RectangleSpot(id, 0, 0, 0));
	}

	public double getY() {
		return y;
	}
}

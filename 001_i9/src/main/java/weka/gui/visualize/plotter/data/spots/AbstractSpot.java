package weka.gui.visualize.plotter.data.spots;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Pixel area of one part of a data object, recomputed on every update of its dataset. Spots serve
 * as hash keys while their bounds change, so equality is identity; objectId and spotIndex tell
 * distinct spots apart.
 */
public abstract class AbstractSpot {

	/**
	 * id of the data object the spot belongs to
	 */
	protected final int objectId;

	/**
	 * index of the spot within its data object
	 */
	protected final int spotIndex;

	protected int x;
	protected int y;
	protected int width = 0;
	protected int height = 0;

	protected AbstractSpot(int objectId, int spotIndex, int x, int y) {
		this.objectId = objectId;
		this.spotIndex = spotIndex;
		this.x = x;
		this.y = y;
	}

	/**
	 * @return the spot's outline in pixels
	 */
	protected abstract Shape getShape();

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getCenterX() {
		return getShape().getBounds2D().getCenterX();
	}

	public double getCenterY() {
		return getShape().getBounds2D().getCenterY();
	}

	/**
	 * @return true when the pixel (px, py) lies inside the spot
	 */
	public boolean contains(int px, int py) {
		return getShape().contains(px, py);
	}

	public void draw(Graphics2D g) {
		g.draw(getShape());
	}

	public void fill(Graphics2D g) {
		g.fill(getShape());
	}
}

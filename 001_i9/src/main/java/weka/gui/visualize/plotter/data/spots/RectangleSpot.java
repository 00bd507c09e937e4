package weka.gui.visualize.plotter.data.spots;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Rectangular spot; (x, y) is its top left corner.
 */
public class RectangleSpot extends AbstractSpot {

	public RectangleSpot(int objectId, int spotIndex, int x, int y) {
		super(objectId, spotIndex, x, y);
	}

	@Override
	protected Shape getShape() {
		return new Rectangle(x, y, width, height);
	}
}

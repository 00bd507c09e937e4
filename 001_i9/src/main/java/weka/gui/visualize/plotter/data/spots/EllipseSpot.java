package weka.gui.visualize.plotter.data.spots;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * Elliptic spot; (x, y) is its centre, width and height are the full axes.
 */
public class EllipseSpot extends AbstractSpot {

	public EllipseSpot(int objectId, int spotIndex, int x, int y) {
		super(objectId, spotIndex, x, y);
	}

	@Override
	protected Shape getShape() {
		return new Ellipse2D.Double(x - width / 2.0, y - height / 2.0, width, height);
	}
}

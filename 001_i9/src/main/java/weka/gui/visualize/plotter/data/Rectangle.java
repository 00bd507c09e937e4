package weka.gui.visualize.plotter.data;

import java.awt.Graphics2D;
import java.util.ArrayList;

import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;
import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.plotter.data.spots.RectangleSpot;
import weka.gui.visualize.plotter.tooltips.AbstractTooltip;

/**
 * Rectangle in data units: (x, y) is its lower left corner. It is outlined in its color and, when
 * a fill color is set, filled with it.
 */
public class Rectangle extends AbstractDataObject {
	private final double x;
	private final double y;
	private final double width;
	private final double height;

	public Rectangle(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public void initSpots() {
		spots = new ArrayList<AbstractSpot>(1);
		spots.add(new RectangleSpot(id, 0, 0, 0));
	}

	@Override
	public void draw(Graphics2D g, Scale s, Gap gap) {
		if (fillColor != null) {
			g.setColor(fillColor);
			spots.get(0).fill(g);
		}
		g.setColor(color);
		spots.get(0).draw(g);
	}

	@Override
	protected void updateObjectSpots(Scale s, Gap gap, AbstractSpot as,
			AbstractTooltip at, int i) {
		// Pixel y grows downward, so the top edge is the inner plot height less the scaled top.
		as.setBounds((int) Math.round(x * s.getX()),
				s.getHeight() - gap.getAbove() - gap.getBelow() - (int) Math.round((y + height) * s.getY()),
				(int) Math.round(width * s.getX()),
				(int) Math.round(height * s.getY()));
	}
}

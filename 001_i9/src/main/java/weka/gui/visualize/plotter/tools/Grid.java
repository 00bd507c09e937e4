package weka.gui.visualize.plotter.tools;

import java.awt.Color;
import java.awt.Graphics2D;

import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;

/**
 * Light grey grid behind a plot: a vertical line every gridWidth and a horizontal line every
 * gridHeight data units, from the origin to the edges of the drawable area.
 */
public class Grid {
	private final Scale scale;
	private final Gap gap;
	private final int gridWidth;
	private final int gridHeight;

	public Grid(Scale scale, Gap gap, int gridWidth, int gridHeight) {
		this.scale = scale;
		this.gap = gap;
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
	}

	/**
	 * Draws in the plot's coordinates, whose origin is the top left corner of the gap.
	 */
	public void draw(Graphics2D g, int plotWidth, int plotHeight) {
		int innerWidth = plotWidth - gap.getLeft() - gap.getRight();
		int innerHeight = plotHeight - gap.getAbove() - gap.getBelow();
		g.setColor(Color.lightGray);
		for (int i = 0; gridWidth > 0 && i * gridWidth * scale.getX() <= innerWidth; i++) {
			int x = (int) Math.round(i * gridWidth * scale.getX());
			g.drawLine(x, 0, x, innerHeight);
		}
		for (int i = 0; gridHeight > 0 && i * gridHeight * scale.getY() <= innerHeight; i++) {
			int y = innerHeight - (int) Math.round(i * gridHeight * scale.getY());
			g.drawLine(0, y, innerWidth, y);
		}
	}
}

/*
 * Box-and-whisker element. The constructor keeps the column x, q1 as the box bottom and q3 - q1 as
 * its height, plus mean, median, min and max. updateObjectSpots fixes the pixel width and places
 * the single rectangle spot. draw reuses that width for the median line, mean dot and whisker
 * centre, so positions must be updated before the first draw. A NaN statistic leaves its part
 * undrawn.
 */
package weka.gui.visualize.plotter.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;

import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.plotter.data.spots.RectangleSpot;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;
import weka.gui.visualize.plotter.tooltips.AbstractTooltip;

public class Box extends AbstractDataObject {
	private final double x;
	private final double y;
	private final double height;
	private int width;
	private final double mean;
	private final double median;
	private final double min;
	private final double max;
	
	public Box(double x, double mean, double q1, double median, double q3, double min, double max) {
		this.x = x;
		this.y = q1;
		this.height = q3-q1;
		this.mean = mean;
		this.median = median;
		this.min = min;
		this.max = max;
	}
	
	@Override
	public void draw(Graphics2D g, Scale s, Gap gap) {
		Stroke stroke = g.getStroke();
		// Horizontal centre of the box: the scaled column start, plus the 5-pixel left margin,
		// plus half the width.
		int meanx = (int) Math.round(x * s.getX()) + 5 + width/2;
		// Data values grow upward but pixel rows grow downward, so each scaled value is subtracted
		// from the inner plot height. With height 300, gaps summing to 55 and a scaled min of 20,
		// y1 is 225.
		int y1 = s.getHeight() - gap.getAbove() - gap.getBelow() - (int) Math.round(min * s.getY());
		int y2 = s.getHeight() - gap.getAbove() - gap.getBelow() - (int) Math.round(max * s.getY());
		g.setColor(color);
		
		if (!Double.isNaN(height)) {
			spots.get(0).draw(g);
		}
		if (!Double.isNaN(median)) {
			g.setColor(Color.red);
			g.drawLine(
					(int) Math.round(x * s.getX()) + 5, 
					s.getHeight() - gap.getAbove() - gap.getBelow() - (int) Math.round(median * s.getY()), 
					(int) Math.round(x * s.getX()) + 5 + width, 
					s.getHeight() - gap.getAbove() - gap.getBelow() - (int) Math.round(median * s.getY()));
		}
		if (!Double.isNaN(mean)) {
			g.setColor(Color.green);
			g.drawOval(meanx-2, s.getHeight() - gap.getAbove() - gap.getBelow() - 
					(int) Math.round(mean * s.getY()) - 2, 4, 4);
			g.fillOval(meanx-2, s.getHeight() - gap.getAbove() - gap.getBelow() - 
					(int) Math.round(mean * s.getY()) - 2, 4, 4);
		}
		g.setColor(Color.blue);
		
		// Each whisker is a 20-pixel cap at the extreme plus a dashed stem from the box edge, q1
		// below and q3 above. The saved stroke is restored afterwards so later lines are solid.
		if (!Double.isNaN(min)) {
			g.drawLine(meanx - 10, y1, meanx + 10, y1);
			g.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,
					0.0f,new float[] {9},0.0f));
			g.drawLine(meanx, s.getHeight() - gap.getAbove() - gap.getBelow() - 
					(int) Math.round(y * s.getY()), meanx, y1);
			g.setStroke(stroke);
		}
		if (!Double.isNaN(max)) {
			g.drawLine(meanx - 10, y2, meanx + 10, y2);
			g.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,
					0.0f,new float[] {9},0.0f));
			g.drawLine(meanx, s.getHeight() - gap.getAbove() - gap.getBelow() - 
					(int) Math.round(y * s.getY()) - (int) Math.round(height * s.getY()), meanx, y2);
			g.setStroke(stroke);
		}
	}

	@Override
	public void initSpots() {
		spots = new ArrayList<AbstractSpot>(1);
		spots.add(new RectangleSpot(id,0,0,0));
	}

	@Override
	protected void updateObjectSpots(Scale s, Gap gap, AbstractSpot as,
			AbstractTooltip at, int i) {
		// The box fills its column less 5 pixels on each side: a scale of 40.3 pixels per unit
		// gives ceil 41 minus 10, so 31 pixels.
		width = (int) Math.ceil(s.getX()) - 10;
		((RectangleSpot) as).setBounds(
				(int) Math.round(x * s.getX()) + 5,
				s.getHeight() - gap.getAbove() - gap.getBelow() - 
				(int) Math.round(y * s.getY()) - 
				(int) Math.round(height * s.getY()),
				width,
				(int) Math.round(height * s.getY())
				);
		// Registers the tooltip again against spot 0, the only spot this object has.
		if (at != null) {
			addTooltip(at);
		}
	}

}

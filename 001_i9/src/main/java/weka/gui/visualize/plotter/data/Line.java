/*
 * Draws a straight segment between two points given in data units, with a set width, color and
 * optional dash. updateObjectSpots converts both endpoints to pixel coordinates and stores them in
 * the real fields. It also places two square spots, one on each endpoint, which carry the
 * tooltips. draw only reads the stored pixel coordinates, so spots must be updated after each
 * scale change and before drawing; until then all four are 0.
 */
package weka.gui.visualize.plotter.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.plotter.data.spots.RectangleSpot;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;
import weka.gui.visualize.plotter.tooltips.AbstractTooltip;

public final class Line extends AbstractDataObject {
    
	private final double x1;
	private int realX1;
	private final double x2;
	private int realX2;
	private final double y1;
	private int realY1;
	private final double y2;
	private int realY2;
	private int width;
	private boolean dashed = false;
	
	
	/**
	 * The argument order is x1, x2, y1, y2, not point by point.
	 */
	public Line(double x1, double x2, double y1, double y2) {
		this(x1, x2, y1, y2, 1);
	}

	public Line(double x1, double x2, double y1, double y2, int width) {
		this(x1, x2, y1, y2, width, Color.BLACK);
	}
	
	public Line(double x1, double x2, double y1, double y2, Color color) {
        this(x1, x2, y1, y2, 1, color);
    }

	public Line(double x1, double x2, double y1, double y2, int width, Color color) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		this.width = width;
		this.color = color;
	}

	/**
	 * The copy also gets the computed pixel coordinates and the dash flag, so it can be drawn
	 * without another update.
	 */
	public Line(Line line) {
	    this(line.x1, line.x2, line.y1, line.y2, line.width, line.color);
	    this.realX1 = line.realX1;
	    this.realX2 = line.realX2;
	    this.realY1 = line.realY1;
	    this.realY2 = line.realY2;
	    this.dashed = line.dashed;
    }
	
	@Override
	public void initSpots() {
	    // Both spots start empty and are sized later: updateObjectSpots puts the first around the
	    // start point and the second around the end point.
	    this.spots = new ArrayList<AbstractSpot>(2);
        this.spots.add(new RectangleSpot(this.id, 0, 0, 0));
        this.spots.add(new RectangleSpot(this.id, 1, 0, 0));
	}
	
	public void setDashed(boolean b) {
		this.dashed = b;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
    public void draw(Graphics2D graphics, Scale scale, Gap gap) {
        graphics.setColor(this.color);
        if (this.dashed) {
            // The single dash length of 9 gives 9-pixel dashes with equal gaps and flat ends.
            graphics.setStroke(new BasicStroke(this.width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] {9}, 0));
        } else {
            graphics.setStroke(new BasicStroke(this.width));
        }

        graphics.drawLine(this.realX1, this.realY1, this.realX2, this.realY2);
    }

	@Override
	protected void updateObjectSpots(Scale scale, Gap gap, AbstractSpot spot, AbstractTooltip tip, int spotIndex) {
		// This runs again for each spot; with the same scale and gap, both calls give the same
		// values.
		saveRealCoords(scale, gap);
		
		if (spotIndex == 0) {
            // The spot is a square with sides twice the line width, centred on the endpoint. For
            // example, width 2 at (100, 50) gives bounds 98, 48, 4, 4.
            spot.setBounds(
                    this.realX1 - this.width,
                    this.realY1 - this.width,
                    this.width * 2,
                    this.width * 2
                    );
            if (tip != null) {
                this.tooltips.put(spot, tip);
            }
		} else if (spotIndex == 1) {
            spot.setBounds(
                    this.realX2 - this.width,
                    this.realY2 - this.width,
                    this.width * 2,
                    this.width * 2
                    );
            if (tip != null) {
                this.addTooltip(tip, spotIndex);
            }
		}
	}
	
	private void saveRealCoords(Scale scale, Gap gap) {
		this.realX1 = (int) Math.round(this.x1 * scale.getX());
        this.realX2 = (int) Math.round(this.x2 * scale.getX());
        // Screen y grows downward: height 400, gaps 20 and 30, y1 of 2 and y scale 10 give 400 -
        // 50 - 20 = 330.
        this.realY1 = scale.getHeight() - gap.getBelow() - gap.getAbove() - (int) Math.round(this.y1 * scale.getY());
        this.realY2 = scale.getHeight() - gap.getBelow() - gap.getAbove() - (int) Math.round(this.y2 * scale.getY());
	}
}

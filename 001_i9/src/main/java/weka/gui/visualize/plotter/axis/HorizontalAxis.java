/*
 * Draws a horizontal axis along the bottom of the plot area, in coordinates already shifted by the
 * left and top margins. It draws the axis line, an optional title, and either ticks or full-height
 * category lines with centered captions. Step sizes come from the Scale's x range and its pixel
 * factor. Captions stop at the right margin or when the labels run out.
 */
package weka.gui.visualize.plotter.axis;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

public class HorizontalAxis extends AbstractAxis {

    /**
     * A numeric axis labels both ends of its scale, so n labels span n - 1 steps; categories take
     * one step each.
     */
    private final boolean numeric;

    /**
     * Copies every setting of the axis it draws for; only the numeric flag is derived here.
     */
    protected HorizontalAxis(AbstractAxis axis) {
	super(axis.title, axis.datasets, axis.type);
	this.captionOffset = axis.captionOffset;
	this.centeredCaptions = axis.centeredCaptions;
	this.color = axis.color;
	this.gap = axis.gap;
	this.scale = axis.scale;
	this.values = axis.values;
	this.width = axis.width;
	this.drawAxis = axis.drawAxis;
	this.drawCategoryLine = axis.drawCategoryLine;
	this.drawDashed = axis.drawDashed;
	this.drawOnlyScale = axis.drawOnlyScale;
	this.showOnBothSides = axis.showOnBothSides;
	this.numeric = axis instanceof NumericAxis;
    }

    @Override
    public void draw(Graphics2D g, int plotWidth, int plotHeight) {
	if (!drawOnlyScale) {
	    drawHorizontalAxis(g, plotWidth, plotHeight);
	}
	drawHorizontalAxisScale(g, plotWidth, plotHeight);
    }

    protected void drawHorizontalAxis(Graphics2D g, int plotWidth,
	    int plotHeight) {
	if (drawAxis) {
	    g.drawLine(0, plotHeight - gap.getBelow() - gap.getAbove(),
		    plotWidth - gap.getRight() - gap.getLeft(), plotHeight
			    - gap.getBelow() - gap.getAbove());
	    if (showOnBothSides) {
		g.drawLine(0, 0, plotWidth - gap.getRight() - gap.getLeft(), 0);
	    }
	}
	// The title is centered over the plot area and placed 35 pixels below the axis line.
	if (title != null) {
	    int namePos = (plotWidth - gap.getLeft() - gap.getRight() - g
		    .getFontMetrics().stringWidth(title)) / 2;
	    g.drawString(title, namePos, plotHeight - gap.getBelow()
		    - gap.getAbove() + 35);
	}
    }

    /**
     * Steps are measured once in data units and once in pixels. Example: xMax 9.2 rounds up to 10,
     * six numeric labels give steps of 2, and 40 pixels per unit makes 80 pixels; an inner width
     * of 445 gives round(445 / 80) + 1 = 7 positions 0, 80 … 480, and the six labels use 0 to 400.
     */
    protected void drawHorizontalAxisScale(Graphics2D g, int plotWidth,
	    int plotHeight) {
	double scaleStepSize = computeScaleStepSize();
	int realScaleStepSize = (int) Math.floor(scaleStepSize * scale.getX());
	int scaleStepCount = computeScaleStepCount(plotWidth, plotHeight,
		realScaleStepSize);
	int[] scalePositions = computeScalePositions(scaleStepCount,
		scaleStepSize);
	if (centeredCaptions) {
	    // Shifts captions half a pixel step right so each sits midway between its line and the
	    // next.
	    captionOffset = (int) Math.ceil(realScaleStepSize / 2.0);
	}
	for (int i = 0; i < scalePositions.length && i < values.length; i++) {
	    if (scalePositions[i] < plotWidth - gap.getLeft() - gap.getRight()) {
		drawHorizontalScaleLine(g, scalePositions[i], plotHeight, i);
		drawHorizontalScaleCaption(g, values[i], scalePositions[i],
			plotHeight);
	    }
	}
    }

    @Override
    protected double computeScaleStepSize() {
	return Math.ceil(scale.getXMax()) / (numeric ? values.length - 1 : values.length);
    }

    @Override
    protected int computeScaleStepCount(int plotWidth, int plotHeight,
	    double scaleStepSize) {
	// Receives the step in pixels, not data units, and adds one for the position at 0.
	return (int) Math.round((plotWidth - gap.getLeft() - gap.getRight())
		/ scaleStepSize) + 1;
    }

    @Override
    protected int[] computeScalePositions(int scaleStepCount,
	    double scaleStepSize) {
	int[] scalePositions = new int[scaleStepCount];
	scalePositions[0] = 0;
	int idx = 1;
	// Positions advance by the data-unit step and are converted to pixels each time, rounding each
	// position separately instead of adding a rounded pixel step.
	for (double i = scaleStepSize; idx < scalePositions.length; i += scaleStepSize, idx++) {
	    scalePositions[idx] = (int) Math.round(i * scale.getX());
	}
	return scalePositions;
    }

    protected void drawHorizontalScaleLine(Graphics2D g, int position,
	    int plotHeight, int positionIndex) {
	if (drawCategoryLine) {
	    // drawDashed, when set, needs an entry for each label drawn; a true entry draws that line
	    // with 9-pixel dashes.
	    if (drawDashed != null && drawDashed[positionIndex]) {
		g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_BEVEL, 0.0f, new float[] { 9.0f }, 0.0f));
	    } else {
		g.setStroke(new BasicStroke(width));
	    }
	    g.drawLine(position, plotHeight - gap.getBelow() - gap.getAbove(),
		    position, 0);
	} else {
	    // Without category lines, a 5-pixel tick hangs below the axis and is mirrored above the
	    // top edge when both sides are shown.
	    g.drawLine(position, plotHeight - gap.getBelow() - gap.getAbove(),
		    position, plotHeight - gap.getBelow() - gap.getAbove() + 5);
	    if (showOnBothSides) {
		g.drawLine(position, 0, position, -5);
	    }
	}
    }

    protected void drawHorizontalScaleCaption(Graphics2D g, String value,
	    int position, int plotHeight) {
	// Captions are centered on the position plus offset, 20 pixels below the axis, and repeated 10
	// pixels above the top edge on two-sided axes.
	g.drawString(value, position + captionOffset
		- g.getFontMetrics().stringWidth(value) / 2, plotHeight
		- gap.getBelow() - gap.getAbove() + 20);
	if (showOnBothSides) {
	    g.drawString(value, position + captionOffset
		    - g.getFontMetrics().stringWidth(value) / 2, -10);
	}
    }

}

package weka.gui.visualize.plotter.axis;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Class representing a visual vertical axis.
 * 
 */
public class VerticalAxis extends AbstractAxis {

	/**
	 * Constructor: creates a vertical axis out of a given abstract axis.
	 * @param axis abstract axis containing axis information
	 */
	protected VerticalAxis(AbstractAxis axis) {
		// Copies every setting of the given axis. The values array is shared by reference, not
		// copied, so both axes read the same labels.
		super(axis.title, axis.datasets, axis.type);
		captionOffset = axis.captionOffset;
		centeredCaptions = axis.centeredCaptions;
		color = axis.color;
		gap = axis.gap;
		scale = axis.scale;
		values = axis.values;
		width = axis.width;
		drawAxis = axis.drawAxis;
		drawCategoryLine = axis.drawCategoryLine;
		drawOnlyScale = axis.drawOnlyScale;
		showOnBothSides = axis.showOnBothSides;
	}

	/**
	 * Draws the axis.
	 * 
	 * @param g graphics context
	 * @param plotWidth width of paintable area
	 * @param plotHeight height of paintable area 
	 */
	@Override
	public void draw(Graphics2D g, int plotWidth, int plotHeight) {
		// With drawOnlyScale set, the axis lines and title are skipped, but ticks and labels are
		// still drawn below.
		if (!drawOnlyScale) {
			drawVerticalAxis(g, plotWidth, plotHeight);
		}
		drawVerticalAxisScale(g, plotWidth, plotHeight);
	}

	protected void drawVerticalAxis(Graphics2D g, int plotWidth, int plotHeight) {
		AffineTransform atOld = g.getTransform();
		g.setColor(color);
		g.setStroke(new BasicStroke(width));

		if (drawAxis) {
			// The line length is the inner plot height, that is plotHeight less both vertical
			// gaps.
			g.drawLine(0, 0, 0, plotHeight - gap.getBelow() - gap.getAbove());
			if (showOnBothSides) {
				g.drawLine(plotWidth - gap.getRight() - gap.getLeft(), 0,
						plotWidth - gap.getRight() - gap.getLeft(), plotHeight
								- gap.getBelow() - gap.getAbove());
			}
		}

		// setTransform replaces the whole transform rather than adding to it, so the title is
		// placed in rotated device space. After a 270 degree turn text runs bottom to top and
		// screen y becomes negated x, hence -namePos below.
		g.setTransform(AffineTransform.getRotateInstance(Math.toRadians(270)));

		// draw title
		if (title != null) {
			// Example: plotHeight 400, above 10, below 45 and a title 60 px wide give (400 + 10 -
			// 45 + 60) / 2 = 212.
			int namePos = (plotHeight + gap.getAbove() - gap.getBelow() + g
					.getFontMetrics().stringWidth(title)) / 2;
			g.drawString(title, -namePos, gap.getLeft() - 35);
		}
		// Restores the saved transform so later drawing is not rotated.
		g.setTransform(atOld);
	}

	protected void drawVerticalAxisScale(Graphics2D g, int plotWidth,
			int plotHeight) {
		double scaleStepSize = computeScaleStepSize();

		// determine number of steps in scale
		int scaleStepCount = computeScaleStepCount(plotWidth, plotHeight,
				scaleStepSize);
		// calculate y positions for scale steps
		int[] scalePositions = computeScalePositions(scaleStepCount, scaleStepSize);

		// determine the offset of the captions
		if (centeredCaptions) {
			// Shifts labels by half a step's pixel height. For example, step 2.5 at 8 px per unit
			// gives ceil(10) = 10. The field keeps this value after the call.
			captionOffset = (int) Math.ceil(scaleStepSize * scale.getY() / 2);
		} 
		
		// draw scale
		for (int i = 0; i < scalePositions.length; i++) {
			// Ticks past the inner plot height are skipped. values is indexed per tick, so it
			// needs an entry for each drawn position.
			if (scalePositions[i] <= plotHeight - gap.getBelow() - gap.getAbove()) {
				drawVerticalScaleObject(g, scalePositions[i], values[i],
						plotWidth, plotHeight);
			}
		}
	}

	@Override
	protected double computeScaleStepSize() {
		// values[0] labels zero, so n labels span n - 1 steps of the rounded-up yMax, as the labels
		// do. For example, yMax 9.2 with 6 labels gives a step of 2.
		return Math.ceil(scale.getYMax()) / (values.length - 1); // first value marks 0
	}

	@Override
	protected int computeScaleStepCount(int plotWidth, int plotHeight,
			double scaleStepSize) {
		// Example: a 345 px inner height with step 2 at 17.25 px per unit gives 345 / 34.5 = 10
		// steps, plus 1 for the zero tick, making 11.
		return (int) Math.round((plotHeight - gap.getBelow() - gap.getAbove())
				/ (scaleStepSize * scale.getY())) + 1;
	}

	@Override
	protected int[] computeScalePositions(int scaleStepCount,
			double scaleStepSize) {
		int[] scalePositions = new int[scaleStepCount];

		// set 0 value
		scalePositions[0] = 0;
		// calculate remaining values
		double i = scaleStepSize;
		for (int idx = 1; idx < scalePositions.length; idx++) {
			// Each position is rounded on its own from the accumulated value, so rounding errors
			// do not add up from tick to tick.
			scalePositions[idx] = (int) Math.round(i * scale.getY());
			i += scaleStepSize;
		}

		return scalePositions;
	}

	protected void drawVerticalScaleObject(Graphics2D g, int position,
			String value, int plotWidth, int plotHeight) {
		// draw scale step
		g.drawLine(0, plotHeight - gap.getBelow() - gap.getAbove() - position,
				-5, plotHeight - gap.getBelow() - gap.getAbove() - position);
		// draw label for step
		g.drawString(value, -10
				- g.getFontMetrics().stringWidth(value), plotHeight
				- gap.getBelow() - gap.getAbove() - position - captionOffset
				+ g.getFontMetrics().getHeight()/3);
		
		if (showOnBothSides) {
			// draw scale step (right side)
			g.drawLine(plotWidth - gap.getRight() - gap.getLeft(), plotHeight
							- gap.getBelow() - gap.getAbove() - position,
					plotWidth - gap.getRight() - gap.getLeft() + 5, plotHeight
							- gap.getBelow() - gap.getAbove() - position);
			// draw label for step (right side)
			g.drawString(value, plotWidth - gap.getRight()
					- gap.getLeft() + 10, plotHeight
					- gap.getBelow() - gap.getAbove() - position
					- captionOffset + g.getFontMetrics().getHeight()/3);
		}
	}
}

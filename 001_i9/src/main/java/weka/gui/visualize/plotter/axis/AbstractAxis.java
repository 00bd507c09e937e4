/*
 * Holds the settings shared by all axes and hands the actual drawing to a direction-specific axis.
 * draw sets the color and stroke width and recomputes the shared Scale for the plot size. It then
 * builds a fresh HorizontalAxis or VerticalAxis from this axis and draws with it. The scale
 * computations delegate to a new copy on every call in the same way, so state that a copy changes,
 * such as a caption offset, is not kept on this axis.
 */
package weka.gui.visualize.plotter.axis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import weka.gui.visualize.plotter.data.AbstractDataset;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;

public abstract class AbstractAxis {
    protected String title;
    protected AxisType type = AxisType.vertical;
    protected Color color = Color.black;
    protected int width = 1;
    protected List<AbstractDataset> datasets;
    /**
     * Default margins, replaced whenever Plot.setGap reaches this axis.
     */
    protected Gap gap = new Gap(50, 10, 25, 45);
    protected Scale scale;
    protected String[] values;
    protected boolean centeredCaptions = false;
    protected int captionOffset = 0;
    protected boolean drawAxis = true;
    protected boolean drawCategoryLine = false;
    protected boolean[] drawDashed = null;
    protected boolean drawOnlyScale = false;
    protected boolean showOnBothSides = false;

    protected AbstractAxis(String title, List<AbstractDataset> datasets,
	    AxisType type) {
	this.title = title;
	this.datasets = datasets;
	// Every axis reads the first dataset's Scale, so the list must not be empty.
	this.scale = datasets.get(0).getScale();
	this.type = type;
    }

    public String getTitle() {
	return title;
    }

    public Gap getGap() {
	return gap;
    }

    public void setGap(Gap gap) {
	this.gap = gap;
    }

    public String[] getValues() {
	return values;
    }

    public void setCenteredCaptions() {
	centeredCaptions = true;
    }

    public void setDrawOnlyScale(boolean b) {
	this.drawOnlyScale = b;
    }

    public void setShowOnBothSides(boolean b) {
	this.showOnBothSides = b;
    }

    public void draw(Graphics2D g, int plotWidth, int plotHeight) {
	g.setColor(color);
	g.setStroke(new BasicStroke(width));
	scale.computeScale(plotWidth, plotHeight);
	getExtension(type).draw(g, plotWidth, plotHeight);
    }

    private AbstractAxis getExtension(AxisType type) {
	switch (type) {
	case horizontal:
	    return new HorizontalAxis(this);
	case vertical:
	    return new VerticalAxis(this);
	default:
	    return null;
	}
    }

    protected double computeScaleStepSize() {
	return getExtension(type).computeScaleStepSize();
    }

    protected int computeScaleStepCount(int plotWidth, int plotHeight,
	    double scaleStepSize) {
	return getExtension(type).computeScaleStepCount(plotWidth, plotHeight,
		scaleStepSize);
    }

    protected int[] computeScalePositions(int scaleStepCount,
	    double scaleStepSize) {
	return getExtension(type).computeScalePositions(scaleStepCount,
		scaleStepSize);
    }

    public static enum AxisType {
	horizontal, vertical;
    }
}

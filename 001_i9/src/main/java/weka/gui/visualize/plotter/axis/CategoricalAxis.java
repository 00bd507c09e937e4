/*
 * Axis labelled with fixed category names and no title, scaled by the first dataset's Scale.
 */
package weka.gui.visualize.plotter.axis;

import java.util.List;

import weka.gui.visualize.plotter.data.AbstractDataset;

public class CategoricalAxis extends AbstractAxis {
    public CategoricalAxis(String[] categories,
	    final List<AbstractDataset> datasets, AxisType type) {
	super(null, datasets, type);
	values = categories;
    }

    public void setDrawCategoryLine(boolean draw) {
	this.drawCategoryLine = draw;
	// Any call, even with false, turns off the main axis line and centered captions.
	this.drawAxis = false;
	this.centeredCaptions = false;
    }

    public void setDashedAxis(boolean[] dashed) {
	this.drawDashed = dashed;
    }
}

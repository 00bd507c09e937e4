/*
 * Builds evenly spaced numeric labels from 0 up to the rounded-up Scale maximum along the axis
 * direction. The label count is the number of distinct spot centers on that axis across all
 * datasets, with a minimum of 6.
 */
package weka.gui.visualize.plotter.axis;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import weka.gui.visualize.plotter.data.AbstractDataObject;
import weka.gui.visualize.plotter.data.AbstractDataset;
import weka.gui.visualize.plotter.data.spots.AbstractSpot;

public class NumericAxis extends AbstractAxis {
    public NumericAxis(String title, List<AbstractDataset> datasets,
	    AxisType type) {
	super(title, datasets, type);
	computeValues(countCoordinates(datasets));
    }

    private int countCoordinates(List<AbstractDataset> datasets) {
	List<Double> coords = new LinkedList<Double>();
	for (AbstractDataset dataset : datasets) {
	    for (AbstractDataObject obj : dataset.getData()) {
		for (AbstractSpot spot : obj.getSpots()) {
		    if (type == AxisType.horizontal
			    && !coords.contains(spot.getCenterX())) {
			coords.add(spot.getCenterX());
		    }
		    if (type == AxisType.vertical
			    && !coords.contains(spot.getCenterY())) {
			coords.add(spot.getCenterY());
		    }
		}
	    }
	}
	// Distinctness uses Double equality; with 3 distinct centers the axis still gets 6 labels.
	return Math.max(coords.size(), 6);
    }

    private void computeValues(int steps) {
	double scaleStepSize = 0;
	double value = 0;
	values = new String[steps];
	if (type == AxisType.vertical) {
	    // Example: yMax 3.2 with 6 labels gives a step of 4 / 5 = 0.8, labelled 0, 0.8, 1.6, 2.4,
	    // 3.2 and 4; the one-decimal format rounds away the small drift of repeated addition.
	    scaleStepSize = Math.ceil(scale.getYMax()) / (steps - 1);
	} else {
	    scaleStepSize = Math.ceil(scale.getXMax()) / (steps - 1);
	}
	for (int i = 0; i < values.length; i++) {
	    DecimalFormat formatter = new DecimalFormat("#.#");
	    values[i] = formatter.format(value);
	    value += scaleStepSize;
	}
    }
}

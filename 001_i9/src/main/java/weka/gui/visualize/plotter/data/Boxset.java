/*
 * Dataset of box plots: copies the box list into an object list for the base dataset, which does
 * all drawing.
 */
package weka.gui.visualize.plotter.data;

import java.util.ArrayList;
import java.util.List;

public class Boxset extends AbstractDataset {

	public Boxset(List<Box> data, double xMax, double yMax, boolean hazTooltips) {
	    super(new ArrayList<AbstractDataObject>(data), xMax, yMax, hazTooltips);
	}

}

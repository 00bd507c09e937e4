/*
 * Dataset of ellipses: copies the ellipse list into an object list for the base dataset, which
 * does all drawing.
 */
package weka.gui.visualize.plotter.data;

import java.util.ArrayList;
import java.util.List;

public class Ellipseset extends AbstractDataset {

	public Ellipseset(List<Ellipse> data, double xMax, double yMax, boolean hazTooltips) {
	    super(new ArrayList<AbstractDataObject>(data), xMax, yMax, hazTooltips);
	}

}

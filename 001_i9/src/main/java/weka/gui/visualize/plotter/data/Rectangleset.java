/*
 * Holds a dataset of rectangles; the list is copied, so later changes to the caller's list do not
 * reach it.
 */
package weka.gui.visualize.plotter.data;

import java.util.ArrayList;
import java.util.List;

public class Rectangleset extends AbstractDataset {
	
	public Rectangleset(List<Rectangle> objects, double xMax, double yMax, boolean hazTooltips) {
		super(new ArrayList<AbstractDataObject>(objects), xMax, yMax, hazTooltips);
	}
	
}

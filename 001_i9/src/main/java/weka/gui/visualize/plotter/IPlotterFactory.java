/*
 * Callbacks for reporting, with the plot involved, a highlighter's effect on a list of spots, or a
 * spot dropped with two direction values.
 */
package weka.gui.visualize.plotter;

import java.util.List;

import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.plotter.extensions.SpotHighlighter;

public interface IPlotterFactory {

	void alertHighlighting(SpotHighlighter highlighter, Plot plot, List<AbstractSpot> spots);

	void alertDrop(Plot plot, AbstractSpot source, int upDownRight, int leftRight);

}

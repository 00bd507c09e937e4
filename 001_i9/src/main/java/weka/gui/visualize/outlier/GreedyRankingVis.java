package weka.gui.visualize.outlier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFrame;

import weka.gui.visualize.outlier.gui.outlierranking.PlotPanel;
import weka.gui.visualize.outlier.plotter.PointsetPlot;
import weka.gui.visualize.outlier.plotter.data.Pointset;

/**
 * Frame that plots the greedy-ranking values of up to eight results over the
 * number of ranked objects.
 */
public class GreedyRankingVis extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * The lists are parallel: result i was evaluated after the object counts
	 * of thresholds i.
	 */
	public GreedyRankingVis(ArrayList<String> titles, ArrayList<double[]> results, ArrayList<LinkedList<Integer>> thresholds) {
		ArrayList<Pointset> pointsets = new ArrayList<Pointset>();
		Iterator<String> titlesIt = titles.iterator();
		Iterator<LinkedList<Integer>> thresholdsIt = thresholds.iterator();
		for (double[] result : results)
			pointsets.add(new Pointset(titlesIt.next(), result, thresholdsIt.next()));
		showPlot(this, "GreedyRanking-Plot", titles, pointsets, "no. of ranked objects", "ranking value");
	}

	/**
	 * Draws the pointsets with lines, axes and legend in a plot panel of the
	 * frame and shows it.
	 */
	static void showPlot(JFrame frame, String kind, ArrayList<String> titles, ArrayList<Pointset> pointsets, String xAxisName, String yAxisName) {
		for (Pointset pointset : pointsets)
			pointset.setDrawLines(true);
		frame.setTitle(kind + " of " + (titles.size() > 1 ? "multiple results" : "result: " + titles.get(0)));
		frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		frame.setContentPane(new PlotPanel(new PointsetPlot(pointsets, xAxisName, yAxisName, true, true), 600, 400));
		frame.pack();
		frame.setLocationByPlatform(true);
		frame.setVisible(true);
	}
}

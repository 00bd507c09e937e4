package weka.gui.visualize.outlier;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;

import weka.gui.visualize.outlier.plotter.data.Pointset;
import weka.outlierquality.tools.MeasureTools;

/**
 * Frame that plots the ROC curves (FPR against TPR) of up to eight results.
 */
public class ROCVis extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * The lists are parallel; each MeasureTools has analysed its ranking.
	 */
	public ROCVis(ArrayList<String> titles, ArrayList<MeasureTools> tools) {
		ArrayList<Pointset> pointsets = new ArrayList<Pointset>();
		Iterator<String> titlesIt = titles.iterator();
		for (MeasureTools tool : tools)
			pointsets.add(new Pointset(titlesIt.next(), tool.getFPRs(), tool.getTPRs()));
		GreedyRankingVis.showPlot(this, "ROC-Plot", titles, pointsets, "FPR", "TPR");
	}
}

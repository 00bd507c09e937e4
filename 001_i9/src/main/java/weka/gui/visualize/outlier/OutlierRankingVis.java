package weka.gui.visualize.outlier;

import i9.subspace.base.rankings.OutlierRanking;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.util.ArrayList;

import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.FrameManager;

/**
 * Opens the main frame of an outlier ranking, from which the data, digit,
 * influence, density and explanation frames follow.
 */
public class OutlierRankingVis {

	/**
	 * Shows one ranking with its lookup table.
	 * 
	 * @param title
	 *            name of the result
	 * @param ranking
	 *            the ranking, one row per object
	 * @param instances
	 *            the ranked data, indexed by object id
	 * @param eS
	 *            explanators for "Show Explanation", may be null
	 */
	public OutlierRankingVis(String title, OutlierRanking ranking, Instances instances, ExplanatorsStorage eS) {
		FrameManager.getInstance(FrameManager.registerMainFrame(title, ranking, instances, eS)).showMainFrame();
	}

	/**
	 * Shows several rankings in one plot, without lookup table. The lists are
	 * parallel.
	 */
	public OutlierRankingVis(ArrayList<String> titles, ArrayList<OutlierRanking> rankings, ArrayList<Instances> instances) {
		FrameManager.getInstance(FrameManager.registerMainFrame(titles, rankings, instances)).showMainFrame();
	}
}

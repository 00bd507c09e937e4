package weka.gui.visualize.outlier.gui.outlierranking.descriptive;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import weka.core.Instance;
import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.FrameManager.RankingFrames;
import weka.gui.visualize.outlier.gui.outlierranking.descriptive.DensityFrameManager.DensityFrames;

/**
 * The lookup table of a density frame: the table of the main frame, whose
 * events go to the {@link DensityFrameManager} of that density frame.
 */
public final class LookupTable extends weka.gui.visualize.outlier.gui.outlierranking.LookupTable {

	/**
	 * @param frameManagerID
	 *            id of the DensityFrameManager
	 */
	public LookupTable(Instances instances, OutlierRanking densityRanking, int frameManagerID, ExplanatorsStorage explanators) {
		super(instances, densityRanking, frameManagerID, explanators);
	}

	@Override
	protected void updateFrame(RankingFrames frame, Instance instance) {
		DensityFrameManager.getInstance(_frameManagerID).update(DensityFrames.valueOf(frame.name()), instance);
	}

	@Override
	protected void updateExplanationFrame(RankingObject rankingObj, Instances instances, ExplanatorsStorage eS, OutlierRanking ranking) {
		DensityFrameManager.getInstance(_frameManagerID).update(rankingObj, instances, eS, ranking);
	}

	@Override
	protected void updateMainFrame() {
		DensityFrameManager.getInstance(_frameManagerID).updateMainFrame();
	}

	/**
	 * A density frame has no influence frame; the others have the same names
	 * in both managers.
	 */
	@Override
	protected void disposeFrame(RankingFrames frame) {
		if (frame != RankingFrames.influenceFrame)
			DensityFrameManager.getInstance(_frameManagerID).disposeDensityFrame(DensityFrames.valueOf(frame.name()));
	}
}

/*
 * Shows the explanations of one ranking object's outlierness in a window whose content is an
 * ExplanationPanel. Closing the window does not dispose it here; the close is handed to a manager
 * instance looked up by frameManagerID. Whether that is the density frame manager or the ranking
 * frame manager depends on densityFrameIsParent, so the creator must call
 * setDensityFrameIsParent(true) for frames opened from the density view. update passes a new
 * ranking object to the panel and repaints.
 */
package weka.gui.visualize.outlier.gui.outlierranking.descriptive;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.FrameManager;

public class ExplanationFrame extends JFrame {

	private static final long serialVersionUID = -6904776822404510758L;

	private int frameManagerID = -1;

	private boolean densityFrameIsParent = false;

	private ExplanationPanel panel = null;

	public ExplanationFrame(int frameManagerID, RankingObject rankingObj, Instances inst, ExplanatorsStorage eS, OutlierRanking ranking) {
		super();
		this.setTitle("Explanation for Outlierness");
		this.frameManagerID = frameManagerID;
		// Closing does nothing by itself; the listener set up next picks the manager that disposes
		// the frame.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.setWindowListener();

		this.panel = new ExplanationPanel(rankingObj, inst, eS, ranking);
		this.setContentPane(panel);
		this.pack();
		this.setLocation(0, 0);
	}

	/**
	 * @param frameManagerID
	 *            the frameManagerID to set
	 */
	public void setFrameManagerID(int frameManagerID) {
		this.frameManagerID = frameManagerID;
	}

	public void update(RankingObject rankingObj) {
		// The panel rebuilds nothing when the given object equals the one it already shows.
		panel.updateInstance(rankingObj);
		this.repaint();
	}

	/**
	 * @param val
	 *            the densityFrameIsParent to set
	 */
	public void setDensityFrameIsParent(boolean val) {
		this.densityFrameIsParent = val;
	}

	private void setWindowListener() {
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The flag is read when the window closes, so a later setDensityFrameIsParent call
				// still changes which manager gets the close.
				if (densityFrameIsParent) {
					DensityFrameManager
							.getInstance(frameManagerID)
							.disposeDensityFrame(
									DensityFrameManager.DensityFrames.explanationFrame);
				} else {
					FrameManager
							.getInstance(frameManagerID)
							.disposeRankingFrame(
									FrameManager.RankingFrames.explanationFrame);
				}
			}
		});
	}

}

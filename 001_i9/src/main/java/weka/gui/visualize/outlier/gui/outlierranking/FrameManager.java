/*
 * Keeps a static registry of window groups, one per ranking view, each made of a MainFrame and its
 * optional child frames. A manager's ID is its position in the registry, and other frames use that
 * ID to reach it. registerMainFrame appends a manager and returns its ID. The update methods
 * create a child frame on first use and show it, and on later calls refresh the existing one. The
 * dispose methods close children and clear the matching MainFrame selection. disposeMainFrame
 * removes the manager and renumbers every later one, so that ID and list index stay equal.
 */
package weka.gui.visualize.outlier.gui.outlierranking;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.subrank.tools.DescriptiveRankingObject;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.util.ArrayList;
import java.util.Iterator;

import weka.core.Instance;
import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.descriptive.DensityFrame;
import weka.gui.visualize.outlier.gui.outlierranking.descriptive.DensityFrameManager;
import weka.gui.visualize.outlier.gui.outlierranking.descriptive.ExplanationFrame;
import weka.gui.visualize.outlier.gui.outlierranking.descriptive.InfluenceFrame;
import weka.gui.visualize.outlier.gui.outlierranking.digits.DigitPlotFrame;

public final class FrameManager {
	/**
	 * Always equal to this manager's index in INSTANCES; decrementIDs lowers it when an earlier
	 * manager is removed.
	 */
	private int _id = -1;
	/**
	 * Each frame field is null while that frame is not open.
	 */
	MainFrame _mainFrame = null;
	DataFrame _dataFrame = null;
	DigitPlotFrame _digitFrame = null;
	InfluenceFrame _influenceFrame = null;
	DensityFrame _densityFrame = null;
	ExplanationFrame explanationFrame = null;
	
	private static final class InstanceHolder {
		/**
		 * Tracks INSTANCES.size() and serves as the ID of the next registration.
		 */
		private static int INSTANCECOUNT = 0;
		private static ArrayList<FrameManager> INSTANCES = new ArrayList<FrameManager>();
		
		/**
		 * Example: with managers 0 to 3, removing 1 first lowers managers 2 and 3 to IDs 1 and 2,
		 * then removes index 1, so the remaining positions match their IDs again.
		 */
		private static void removeInstance(int id) {
			if (INSTANCES.size() > (id + 1)) {
				for (Iterator<FrameManager> managerIt = INSTANCES.listIterator(id+1); managerIt.hasNext(); )
					 managerIt.next().decrementIDs();
			}
			
			INSTANCES.remove(id);
			INSTANCECOUNT--;
		}
	}
	
	/**
	 * A stale ID beyond the list makes ArrayList.get throw IndexOutOfBoundsException.
	 */
	public static FrameManager getInstance(int id) {
		return InstanceHolder.INSTANCES.get(id);
	}
	
	public static int registerMainFrame(String title, OutlierRanking ranking, Instances instances, ExplanatorsStorage eS) {
		int id = InstanceHolder.INSTANCECOUNT;
		
		MainFrame frame = new MainFrame(id, title, ranking, instances, eS);
		
		// The constructor reads INSTANCECOUNT before the increment on the next line, so the new
		// manager's _id equals the returned id.
		InstanceHolder.INSTANCES.add(new FrameManager(frame));
		InstanceHolder.INSTANCECOUNT++;
		
		return id;
	}
	
	public static int registerMainFrame(ArrayList<String> titles, ArrayList<OutlierRanking> rankings, ArrayList<Instances> instances) {
		int id = InstanceHolder.INSTANCECOUNT;
		
		MainFrame frame = new MainFrame(id, titles, rankings, instances);
		
		InstanceHolder.INSTANCES.add(new FrameManager(frame));
		InstanceHolder.INSTANCECOUNT++;
		
		return id;
	}
	
	private FrameManager(MainFrame frame) {
		_mainFrame = frame;
		_id = InstanceHolder.INSTANCECOUNT;
	}
	
	/**
	 * Children are closed first because their dispose helpers call into _mainFrame, which is set
	 * to null just after.
	 */
	public void disposeMainFrame() {
		disposeDataFrame();
		disposeDigitFrame();
		disposeInfluenceFrame();
		disposeDensityFrame();
		disposeExplanationFrame();
		
		_mainFrame.dispose();
		_mainFrame = null;
		
		InstanceHolder.removeInstance(_id);
	}
	
	/**
	 * The new ID is pushed into every open frame so that their close handlers reach this manager
	 * at its new index. The density frame gets it through setRankingFrameManagerID, since its own
	 * frame manager ID refers to the DensityFrameManager registry.
	 */
	private void decrementIDs() {
		_id--;
		
		_mainFrame.setFrameManagerID(_id);
		
		if (_dataFrame != null)
			_dataFrame.setFrameManagerID(_id);
		
		if (_digitFrame != null)
			_digitFrame.setFrameManagerID(_id);
		
		if (_influenceFrame != null)
			_influenceFrame.setFrameManagerID(_id);
		
		if (_densityFrame != null)
			_densityFrame.setRankingFrameManagerID(_id);
		
		if (explanationFrame != null)
			explanationFrame.setFrameManagerID(_id);
	}
	
	public static enum RankingFrames {dataFrame, digitFrame, influenceFrame, densityFrame, explanationFrame};
	
	public void disposeRankingFrame(RankingFrames frame) {
		switch (frame) {
			case dataFrame:
				disposeDataFrame();
				break;
			case digitFrame:
				disposeDigitFrame();
				break;
			case influenceFrame:
				// Closing the influence frame also closes the density frame, and in that order, so
				// the density helper can still clear the influence frame's density selection.
				disposeDensityFrame();
				disposeInfluenceFrame();
				break;
			case densityFrame:
				disposeDensityFrame();
				break;
			case explanationFrame:
				disposeExplanationFrame();
				break;
		}
	}
	
	private void disposeExplanationFrame() {
		if (explanationFrame != null) {
			explanationFrame.dispose();
			_mainFrame.unselectShowExplanation();
		}
		explanationFrame = null;
	}
	
	private void disposeDataFrame() {
		if (_dataFrame != null) {
			_dataFrame.dispose();
			_mainFrame.unselectShowData();
		}
		_dataFrame = null;
	}
	
	private void disposeDigitFrame() {
		if (_digitFrame != null) {
			_digitFrame.dispose();
			_mainFrame.unselectShowDigits();
		}
		_digitFrame = null;
	}
	
	/**
	 * Digit highlights come from the influence values, so they are cleared together with the
	 * influence frame.
	 */
	private void disposeInfluenceFrame() {
		if (_influenceFrame != null) {
			_influenceFrame.dispose();
			_mainFrame.unselectShowInfluence();
			
			if (_digitFrame != null)
				_digitFrame.highlightDims(null);
		}
		_influenceFrame = null;
	}
	
	private void disposeDensityFrame() {
		if (_densityFrame != null) {
			// The density frame belongs to its own manager and is closed through that manager's
			// disposeMainFrame.
			DensityFrameManager.getInstance(_densityFrame.getFrameManagerID()).disposeMainFrame();
			_densityFrame = null;
			// the influence frame may already be gone when the main frame is closed
			if (_influenceFrame != null)
				_influenceFrame.unselectShowDensity();
		}
	}
	
	public void showMainFrame() {
		if (_mainFrame != null)
			_mainFrame.setVisible(true);
	}
	
	private void showRankingFrame(RankingFrames frame) {
		switch (frame) {
			case dataFrame:
				if (_dataFrame != null)
					_dataFrame.setVisible(true);
				break;
			case digitFrame:
				if (_digitFrame != null) {
					// Places the digit frame 5 pixels right of the main frame's width plus side
					// insets, at the bottom of the screen. A 600-pixel main frame with 8-pixel
					// insets gives x = 621.
					_digitFrame.setLocation(_mainFrame.getWidth()+_mainFrame.getInsets().left+_mainFrame.getInsets().right+5, _digitFrame.getToolkit().getScreenSize().height-_digitFrame.getSize().height);
					_digitFrame.setVisible(true);}
				break;
			case influenceFrame:
				if (_influenceFrame != null)
					_influenceFrame.setVisible(true);
				break;
			case densityFrame:
				if (_densityFrame != null)
					_densityFrame.setVisible(true);
				break;
			case explanationFrame:
				if (explanationFrame != null)
					explanationFrame.setVisible(true);
				break;
		}
	}
	
	public void updateMainFrame() {
		_mainFrame.repaint();
	}
	
	/**
	 * Only the data and digit frames are handled here; other RankingFrames values do nothing.
	 */
	public void update(RankingFrames frame, Instance instance) {
		switch (frame) {
			case dataFrame:
				buildDataFrame(instance);
				break;
			case digitFrame:
				buildDigitFrame(instance);
				break;
		}
	}
	
	public void update(RankingObject rankingObj, Instances insts, ExplanatorsStorage eS, OutlierRanking ranking) {
		buildExplanationFrame(rankingObj, insts, eS, ranking);
	}
	
	public void update(DescriptiveRankingObject rankingObj, Instances instances) {
		buildInfluenceFrame(rankingObj, instances);
		// After building, _influenceFrame is set, so its values can drive the digit highlights.
		if (_digitFrame != null)
			_digitFrame.highlightDims(_influenceFrame.getPlotPanel().getValues());
	}
	
	public void update(DescriptiveRankingObject rankingObj, int subspaceID, Instances instances, ExplanatorsStorage eS) {
		buildDensityFrame(rankingObj, subspaceID, instances, eS);
	}
	
	public void update(double[] subspaceWeights) {
		buildInfluenceFrame(subspaceWeights);
		if (_digitFrame != null)
			_digitFrame.highlightDims(_influenceFrame.getPlotPanel().getValues());
	}
	
	private void buildExplanationFrame(RankingObject rankingObj, Instances insts, ExplanatorsStorage eS, OutlierRanking ranking) {
		if (explanationFrame == null) {
			explanationFrame = new ExplanationFrame(_id, rankingObj, insts, eS, ranking);
			showRankingFrame(RankingFrames.explanationFrame);
		} else 
			explanationFrame.update(rankingObj);
	}
	
	private void buildDataFrame(Instance instance) {
		if (_dataFrame == null) {
			_dataFrame = new DataFrame(_id, instance);
			
			showRankingFrame(RankingFrames.dataFrame);
		}
		else
			_dataFrame.update(instance);
		
	}
	
	/**
	 * An open digit frame is refilled with every attribute value; otherwise a new one is created
	 * with all dimensions marked in its subspace.
	 */
	private void buildDigitFrame(Instance instance) {
		if (_digitFrame != null) {
			double[] feature = new double[instance.numAttributes()];
			for (int i = 0; i < feature.length; i++)
				feature[i] = instance.value(i);
			_digitFrame.update(feature);
		}
		else {
			_digitFrame = createDigitFrame(instance);
			
			showRankingFrame(RankingFrames.digitFrame);
		}
	}
	
	private DigitPlotFrame createDigitFrame(Instance instance) {
		boolean[] subspace = new boolean[instance.numAttributes()];
		double[] feature = new double[instance.numAttributes()];
		
		for (int i = 0; i < feature.length; i++) {
					subspace[i] = true;
					feature[i] = instance.value(i);
		}
		
		return new DigitPlotFrame(_id, feature, subspace);
	}
	
	private void buildInfluenceFrame(DescriptiveRankingObject rankingObj, Instances instances) {
		if (_influenceFrame == null) {
			_influenceFrame = new InfluenceFrame(_id, rankingObj, instances);
			showRankingFrame(RankingFrames.influenceFrame);
		}
		else {
			// The dimension count comes from the first instance, minus one when a class index is
			// set: 10 attributes with a class give 9. Empty instances make instance(0) throw.
			int dims = instances.instance(0).numAttributes();
			if (instances.classIndex() > -1)
				dims--;
			_influenceFrame.update(rankingObj, dims);
		}
	}
	
	private void buildInfluenceFrame(double[] subspaceWeights) {
		if (_influenceFrame == null) {
			_influenceFrame = new InfluenceFrame(_id, subspaceWeights);
			showRankingFrame(RankingFrames.influenceFrame);
		}
		else
			_influenceFrame.update(subspaceWeights);
	}
	
	/**
	 * Expects the influence frame to be open, because the chosen subspace's outlier dimensions are
	 * then marked on its plot.
	 */
	private void buildDensityFrame(DescriptiveRankingObject rankingObj, int subspaceID, Instances instances, ExplanatorsStorage eS) {
		if (_densityFrame == null) {
			_densityFrame = DensityFrameManager.registerMainFrame(rankingObj, subspaceID, instances, eS);
			_densityFrame.setRankingFrameManagerID(_id);
			showRankingFrame(RankingFrames.densityFrame);
		}
		else
			DensityFrameManager.getInstance(_densityFrame.getFrameManagerID()).updateMainFrame(rankingObj, subspaceID);
		
		_influenceFrame.getPlotPanel().drawMarkings(rankingObj.getOutlierDimensions().get(subspaceID));
		_influenceFrame.repaint();
	}
	
	/**
	 * Unlike disposeInfluenceFrame, this tells the MainFrame to deactivate influence instead of
	 * only clearing its selection, and it leaves the density frame alone.
	 */
	public void deactivateInfluence() {
		_mainFrame.deactivateInfluence();
		if (_influenceFrame != null) {
			_influenceFrame.dispose();
			
			if (_digitFrame != null)
				_digitFrame.highlightDims(null);
		}
		_influenceFrame = null;
	}
	
	public void activateInfluence() {
		_mainFrame.activateInfluence();
	}
}

/*
 * Holds the gap and scale shared by plot datasets and keeps the two in step: each gap setter
 * changes the gap object and forwards the same value to the scale.
 */
package weka.gui.visualize.outlier.plotter.data;

import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;

/**
 * This class implements an abstract dataset for plotting.
 */
public abstract class PlotDataset {

	
	/**
	 * Default gaps, which a subclass may replace before it creates its scale.
	 */
	protected Gap _gap = new Gap(50,25, 10, 40);
	protected Scale _scale = null;

	
	// getters and setters:
	public Scale getScale(){return _scale;}

	public void setScale(Scale scalingParams){_scale = scalingParams;}
	

	public Gap getGap(){return _gap;}

	/**
	 * Needs _scale to be set first; otherwise it throws a NullPointerException.
	 */
	public void setGap(Gap gap){
		_gap = gap;
		_scale.setGap(_gap);
	}

	public void setGapLeft(int gap){
		_gap.setLeft(gap);
		_scale.setGapLeft(gap);
	}

	public void setGapRight(int gap){
		_gap.setRight(gap);
		_scale.setGapRight(gap);
	}

	public void setGapAbove(int gap){
		_gap.setAbove(gap);
		_scale.setGapAbove(gap);
	}

	public void setGapBelow(int gap){
		_gap.setBelow(gap);
		_scale.setGapBelow(gap);
	}

}

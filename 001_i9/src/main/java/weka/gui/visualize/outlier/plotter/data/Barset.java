/*
 * Turns per-dimension weights into a bar chart with one bar per dimension. The weights come either
 * directly as an array or from a ranking object. For a ranking object, each outlier subspace's
 * value is split evenly across its dimensions and divided by the object's not-normed value. Every
 * draw call recomputes the scale and all bars from the panel size, so changes to weights, gaps or
 * markings show on the next draw. Marked dimension indices are drawn in the marking color and all
 * others in black.
 */
package weka.gui.visualize.outlier.plotter.data;

import i9.subspace.subrank.tools.DescriptiveRankingObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;

/**
 * This class implements a set of bars for visualization.
 */
public final class Barset extends PlotDataset{

	/**
	 * Source of the weights when the set is built from a ranking; it stays null for the
	 * array-based constructor.
	 */
	private DescriptiveRankingObject _rankingObj = null;
	double[] _relativeWeights = null;
	private List<Bar> _bars = null;
	/**
	 * Indices of the dimensions drawn in _markingColor; null means that no bar is marked.
	 */
	private List<Integer> _markings = null;
	private Color _markingColor = Color.red;
	
	
	public Barset(DescriptiveRankingObject rankingObject, int dims){
		this(rankingObject, dims, null);
	}
	
	
	public Barset(DescriptiveRankingObject rankingObject, int dims, Gap gapToUse){
		_rankingObj = rankingObject;
		_relativeWeights = new double[dims];

		// adjust current gap:
		if (gapToUse != null) _gap = gapToUse;
		_scale = new Scale(_gap, dims, 1.0);
		// compute relative weights:
		computeWeights();
	}		
	
	
	/**
	 * Keeps a reference to the caller's array, so later changes to it show in the bars and in
	 * getValues.
	 */
	public Barset(double[] relativeSubspaceWeights, Gap gapToUse){
		_relativeWeights = relativeSubspaceWeights;
		
		// adjust current gap:
		if (gapToUse != null) _gap = gapToUse;
		_scale = new Scale(_gap, _relativeWeights.length, 1.0);		
	}		
	
	
	/**
	 * Adds into _relativeWeights rather than assigning, so it relies on the freshly zeroed array
	 * made by the constructor or by update.
	 */
	private void computeWeights(){
		double finalValue = _rankingObj.getNotNormedValue();
		// ground and regular outliers:
		for (int i = 0; i < _rankingObj.getSparseGroundDimensions().size(); i++) {
			if (!_rankingObj.sparseSubspaceCleared(i)){
				LinkedList<Integer> work = _rankingObj.getSparseGroundDimensions().get(i);
				for (int j = 0; j < work.size(); j++) {
					// Example: a ground value of 2 on subspace {1,3} with a not-normed value of 4
					// adds 2/(2*4)=0.25 to both dimension 1 and dimension 3; cleared subspaces are
					// skipped.
					_relativeWeights[work.get(j)] += (_rankingObj.getGroundOutlierValues().get(i)/(work.size() *finalValue));
				}
				
			}

		}

		for (int i = 0; i < _rankingObj.getOutlierDimensions().size(); i++) {
			LinkedList<Integer> work = _rankingObj.getOutlierDimensions().get(i);
			for (int j = 0; j < work.size(); j++) {
				_relativeWeights[work.get(j)] += (_rankingObj.getRegularOutlierValues().get(i)/(work.size() *finalValue));
			}
		}
	}
	
	
	private void computeBars(int width, int height){
		// compute scaling parameters and object plot positions:
		_scale.computeScale(width, height);
		_bars = new ArrayList<Bar>(_relativeWeights.length);
		for (int i = 0; i < _relativeWeights.length; i++) {
			Color color = Color.black;
			// Each bar starts 5 pixels into its slot and is 10 pixels narrower than the slot,
			// which leaves a gap between neighbours. A bar's height is its weight times the y
			// scale, and its top is placed so that every bar ends on the same baseline above the
			// gaps.
			int bWidth = (int)Math.ceil((_scale.getXMax()/_relativeWeights.length) * _scale.getX())-10;
			if ((_markings != null) && _markings.contains(i)){
				color = _markingColor;
			}
			// add bar:
			_bars.add(new Bar((int) Math.round(i*_scale.getX())+5, height-_gap.getAbove()-_gap.getBelow()-(int)Math.round(_relativeWeights[i]*_scale.getY()), bWidth, (int)Math.round(_relativeWeights[i]*_scale.getY()), color));
		}
	}


	// update bar set data:
	public void update(DescriptiveRankingObject rankingObject, int dims){
		_rankingObj = rankingObject;
		_relativeWeights = new double[dims];
		_scale = new Scale(_gap, dims, 1);
		// Clears the markings because old indices may not fit the new dimension count; the
		// array-based update keeps them.
		_markings = null;
		computeWeights();
	}
	
	
	// update bar set data:
	public void update(double[] relativeSubspaceWeights){
		_relativeWeights = relativeSubspaceWeights;
		_scale = new Scale(_gap, relativeSubspaceWeights.length, 1);
		
	}
	
	
	// set markings for subspaces
	public void setMarkings(List<Integer> bars2mark){setMarkings(Color.red, bars2mark);}
	
	
	// set markings for subspaces
	public void setMarkings(Color color, List<Integer> bars2mark){
		_markings = bars2mark;
		_markingColor = color;
	}

	
	// draw all bars:
	public void draw(Graphics2D g, int width, int height){
		// Bars are rebuilt on every draw from the current width and height.
		computeBars(width, height);
		Iterator<Bar> it = _bars.iterator();
		while(it.hasNext()){
			it.next().draw(g);
		}
	}
	
	
	// get current weighted values:
	public double[] getValues(){return _relativeWeights;}
}

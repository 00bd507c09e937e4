package weka.gui.visualize.outlier.plotter.data;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.LookupTable;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;

/**
 * This class implements a set of (xy)-points 
 * for visualization.
 */
public class Pointset extends PlotDataset {

	/**
	 * The mode follows which data is set. computePoints tries _ranking first, then _greedyResult,
	 * then _fprs/_tprs.
	 */
	private String _name = "";
	private OutlierRanking _ranking = null;
	private LinkedList<Double> _fprs = null;
	private LinkedList<Double> _tprs = null;
	
	private List<Point> _points = null;
	// lookup table for selected classifier/features:
	private LookupTable _lookupTable = null;
	// lookup table for density ranking:
	private weka.gui.visualize.outlier.gui.outlierranking.descriptive.LookupTable _densityLookupTable = null;
	
	private boolean _tableEnabled = false;
	// set if the dataset is pendigits:
	private boolean _pendigits = false;
	
	private boolean _drawLines = false;
	private Color _color = Color.black;
	// method for approximating curves over many points:
	private boolean _approxCurve = false;
	
	private boolean _drawDiagonal = false;
	
	// results for Greedy:
	private double[] _greedyResult = null;
	private LinkedList<Integer> _greedyThreshold = null;
	
	
// // /////////////////////////////////// Constructors: ///////////////////////////////////////

	// /////////////// Constructors for Ranking only Point Sets:
	public Pointset(String name, OutlierRanking pointRanking){
		this(name, pointRanking, null, null, false, -1, null);
	}
	
	
	public Pointset(String name, OutlierRanking pointRanking, Gap scaleGaps){
		this(name, pointRanking, scaleGaps, null, false, -1, null);
	}
	
	
	// /////////////// Constructors for detector rankings:
	
	public Pointset(String name, OutlierRanking pointRanking, Instances instances, boolean lookupTableEnabled, int currentFmID, ExplanatorsStorage explStorage){
		this(name, pointRanking, null, instances, lookupTableEnabled, currentFmID, explStorage);
	}	

	
	/**
	 * The ranking must be non-empty. Only its two ends are read, so the y range covers every value
	 * only when the largest lies at one end.
	 */
	public Pointset(String name, OutlierRanking pointRanking, Gap scaleGaps, Instances instances, boolean lookupTableEnabled, int currentFmID, ExplanatorsStorage explStorage){
		double dataFirst = pointRanking.get(0).getRankingValue();
		double dataLast = pointRanking.get(pointRanking.getSize()-1).getRankingValue();
		
		_name = name;
		_ranking = pointRanking;
		
		// Points only for curve approximation? (higher than 200)
		_approxCurve = (_ranking.getSize() > 200) ? true : false;
		
		if (scaleGaps != null) _gap = scaleGaps; 
		
		// scale by the larger of first and last ranking value:
		if (dataFirst <= dataLast){
			_scale = new Scale(_gap, pointRanking.getSize(), dataLast);
		}else{
			_scale = new Scale(_gap, pointRanking.getSize(), dataFirst);
		}
		
		// lookup table:
		if (lookupTableEnabled && (instances != null)){
			// Relation name matched case-insensitively.
			_pendigits = instances.relationName().toLowerCase().contains("pendigits");
			_tableEnabled = true;
			// Without instances or when disabled, _tableEnabled stays false and no table is built.
			_lookupTable = new LookupTable(instances, pointRanking, currentFmID, explStorage);
		}
	}
	
	// ////////////// Constructors for density rankings:
	
	public Pointset(String name, OutlierRanking densityPointRanking, Instances instances, weka.gui.visualize.outlier.gui.outlierranking.descriptive.LookupTable lookupTable){
		this(name, densityPointRanking, null, instances, lookupTable);
	}	

	
	public Pointset(String name, OutlierRanking densityPointRanking, Gap scaleGaps, Instances instances, weka.gui.visualize.outlier.gui.outlierranking.descriptive.LookupTable lookupTable){
		double dataFirst = densityPointRanking.get(0).getRankingValue();
		double dataLast = densityPointRanking.get(densityPointRanking.getSize()-1).getRankingValue();
		
		_name = name;
		_ranking = densityPointRanking;
		
		// Points only for curve approximation? (higher than 200)
		_approxCurve = (_ranking.getSize() > 200) ? true : false;
		if (scaleGaps != null) _gap = scaleGaps; 
		
		// scale by the larger of first and last ranking value:
		if (dataFirst <= dataLast){
			_scale = new Scale(_gap, densityPointRanking.getSize(), dataLast);
		}else{
			_scale = new Scale(_gap, densityPointRanking.getSize(), dataFirst);
		}

		// lookup table:
		if ((lookupTable != null) && (instances != null)){
			_pendigits = instances.relationName().toLowerCase().contains("pendigits");
			_tableEnabled = true;
			// The given table is kept as is.
			_densityLookupTable = lookupTable;
		}
	}
	
	

	// Constructor for Greedy:
	public Pointset(String name, double[] greedyResult, LinkedList<Integer> greedyThreshold){
		this(name, greedyResult, greedyThreshold, null);
	}	

	
	public Pointset(String name, double[] greedyResult, LinkedList<Integer> greedyThreshold, Gap scaleGaps){

		_name = name;
		_greedyResult = greedyResult;
		_greedyThreshold = greedyThreshold;
		
		if (scaleGaps != null) _gap = scaleGaps; 
		
		// The x range ends at the last threshold and the y range at the largest result. The
		// threshold list must be non-empty.
		_scale = new Scale(_gap, _greedyThreshold.get(_greedyThreshold.size()-1), findMax(_greedyResult));
		
	}
	
	
	
	// Constructor for Receiver Operating Curve:
	public Pointset(String name, LinkedList<Double> fprs, LinkedList<Double> tprs){
		this(name, fprs, tprs, null);
	}
	
	
	public Pointset(String name, LinkedList<Double> fprs, LinkedList<Double> tprs, Gap scaleGaps){
		
		_name = name;
		_tprs = tprs;
		
		// ensure sorting of fprs ascending:
		_fprs = (LinkedList<Double>) fprs.clone();
		Collections.sort(_fprs);
		
		// make sure to sort tprs accordingly! 
		sortTPRs(fprs);
		
		if (scaleGaps != null) _gap = scaleGaps; 
		
		// Both axes are rates from 0 to 1.
		_scale = new Scale(_gap, 1.0, 1.0);
		
		// draw diagonal line as indicator for random performance:
		_drawDiagonal = true;
	}
// /////////////////////////////////////////////////////////////////////////////////////////

	
	// find max value of current double[]
	private double findMax(double[] array){
		// Starting at 0 means an empty or all-negative array gives 0.
		double result = 0d;
		for (int i = 0; i < array.length; i++) {
			if (result < array[i]) result = array[i];
		}
		return result;
	}

	
	// sort tprs accordingly to sorted fprs:
	private void sortTPRs(LinkedList<Double> oldFPRs){
		// Walks the old fprs in order. Each tpr at the old position goes to its fpr's
		// first free sorted index, so equal fprs keep their old order. Example: fprs [0.5,0.2],
		// tprs [0.9,0.4] gives [0.4,0.9].
		int oldIdx = 0;
		LinkedList<Double> result = (LinkedList<Double>) _tprs.clone();
		boolean[] taken = new boolean[_fprs.size()];
		
		for (Double val : oldFPRs){
			// move tpr to its new position:
			int newIdx = _fprs.indexOf(val);
			while (taken[newIdx]) newIdx++;
			taken[newIdx] = true;
			result.set(newIdx, _tprs.get(oldIdx));
			oldIdx++;
		}
		_tprs = result;
	}
	
	
	// compute plot positions for all points:
	public void computePoints(int width, int height, int hOff){
		// Scale must be computed before any position.
		_scale.computeScale(width, height);
		// compute positions:
		if (_ranking != null){
			// If no data is set, _points is left as it was.
			computePointOutOfRanking(height, hOff);
		}else if (_greedyResult != null){
			computePointsOutOfGreedy(width, height);
		}else{
			if ((_tprs != null) && (_fprs != null)){
				computePointsOutOfRates(height);
			}
		}
	}
		
		
		// compute plotposition for instance as point:
		private void computePointOutOfRanking(int height, int hOff){
			
			_points = new ArrayList<Point>(_ranking.getSize());
			Iterator<RankingObject> it = _ranking.iterator();
			while(it.hasNext()){
				RankingObject rankingObj = it.next();
				// Screen y grows downward, so the scaled value is subtracted from the plot height.
				// hOff shifts ranking positions along x.
				_points.add(new Point(rankingObj.getObjectID(),
						(int) Math.round((rankingObj.getRankingPosition() + hOff) * _scale.getX()),
						 height - _gap.getBelow() - _gap.getAbove() - (int)Math.round(rankingObj.getRankingValue() * _scale.getY())));
			}
		}
		
		
		// compute plotposition for dimension as point:
		private void computePointsOutOfGreedy(int width, int height){
			int i = 0;
			_scale.computeScale(width, height);
			
			_points = new ArrayList<Point>(_greedyResult.length);
			// first point:
			_points.add(new Point(-1, 0, height - _gap.getBelow() - _gap.getAbove()));
			Iterator<Integer> it = _greedyThreshold.iterator();
			while(it.hasNext()){
				_points.add(new Point(i, (int) Math.round((it.next() * _scale.getX())),
						height - _gap.getBelow() - _gap.getAbove() - (int)Math.round(_greedyResult[i] * _scale.getY())));
				i += 1;
			}
		}
		
		
		// compute plotposition for fpr/tpr point:
		private void computePointsOutOfRates(int height){
			int id = 0;
			_points = new ArrayList<Point>(_fprs.size());
			// first point:
			_points.add(new Point(id, 0, height - _gap.getBelow() - _gap.getAbove()));
			id += 1;
			
			Iterator<Double> fprIt = _fprs.iterator();
			Iterator<Double> tprIt = _tprs.iterator();
			while(fprIt.hasNext() && tprIt.hasNext()){
				_points.add(new Point(id,
						(int) Math.round((fprIt.next() * _scale.getX())),
						height - _gap.getBelow() - _gap.getAbove() - (int)Math.round(tprIt.next() * _scale.getY())));
				id += 1;
			}
			
			// last point:
			id += 1;
			_points.add(new Point(id, (int) Math.round(1 * _scale.getX()), 0));
		}
	
		
	/**
	 * The ranking must be non-empty. The density table is replaced only if a table was enabled at
	 * construction. _approxCurve is not recomputed.
	 */
	public void update(OutlierRanking pointRanking, weka.gui.visualize.outlier.gui.outlierranking.descriptive.LookupTable lookupTable){
		double dataFirst = pointRanking.get(0).getRankingValue();
		double dataLast = pointRanking.get(pointRanking.getSize()-1).getRankingValue();
		
		_ranking = pointRanking;
		if (_tableEnabled) _densityLookupTable = lookupTable;
		
		// scale by the larger of first and last ranking value:
		if (dataFirst <= dataLast){
			_scale = new Scale(_gap, pointRanking.getSize(), dataLast);
		}else{
			_scale = new Scale(_gap, pointRanking.getSize(), dataFirst);
		}
	}
	
	
	// draw points to a given panel with specified Graphics context:
	public void draw(Graphics2D g, int width, int height, int hOff){

		// Example: 1001 points give a step of (1001-1)/200 = 5, so every 5th point is drawn.
		// Math.max keeps the step at least 1 for small sets, avoiding a modulo by zero.
		int approxCounter = 0;
		int current = 1;
		ArrayList<Integer> drawnPoints = new ArrayList<Integer>();
		
		// compute positions:
		computePoints(width, height, hOff);

		// approx. factor for faster plotting of big curves:
		approxCounter = Math.max(1, (_points.size()-1)/200);
		
		// draw first and last point:
		drawPoint(g, _points.get(0));
		// Needs at least one point. The first and last are always drawn.
		drawPoint(g, _points.get(_points.size()-1));
		drawnPoints.add(0);
		drawnPoints.add(_points.size()-1);
		Iterator<Point> it = _points.listIterator(1);
		while(it.hasNext()){
			Point p = it.next();
			// approx. drawing?
			if (!_approxCurve || (current % approxCounter == 0)){
				drawPoint(g, p);
				// Inserted before the last entry so the last point's index stays at the end and
				// the list stays in plotting order.
				drawnPoints.add(drawnPoints.size()-1, current);
			}
			current++;
		}
		
		// draw lines, too?
		if (_drawLines) drawLines(g, drawnPoints);
		
		// Drawn after the points. The dashed stroke and grey colour remain set on g afterwards.
		if (_drawDiagonal) drawDiagonal(g, width, height);
	}
	

		private void drawPoint(Graphics2D g, Point p){
			p.setColor(_color);
			p.draw(g);
		}


		/**
		 * Takes indices two at a time. The previous pair's second point is joined to the next
		 * pair's first, so every consecutive pair gets a segment.
		 */
		private void drawLines(Graphics2D g, ArrayList<Integer> drawnPoints){
			Point p2 = null;
			Iterator<Integer> it = drawnPoints.iterator();
			while(it.hasNext()){
				Point p = _points.get(it.next()); 
				// draw data points
				if (p2 != null){
					drawLine(g, p2, p);
				}
				if (it.hasNext()) p2 = _points.get(it.next());
				// connect to next point:
				if (p2 != null) drawLine(g, p, p2);
			}
		}


		private void drawLine(Graphics2D g, Point point, Point point2){
			g.drawLine(point.x(), point.y(), point2.x(), point2.y());
		}
			
		
		// draw diagonal for AUC:
		private void drawDiagonal(Graphics2D g, int width, int height){
			// From the bottom-left of the plot area to rate (1,1); the dash is 10 pixels on, 10
			// off, 2 wide.
			Line2D.Double lineDot = new Line2D.Double(0, height - _gap.getBelow() - _gap.getAbove(), Math.round(1 * _scale.getX()), 0);
			BasicStroke stroke = new BasicStroke (2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {10}, 0);
			g.setStroke(stroke);
			g.setColor(Color.LIGHT_GRAY);
			g.draw(lineDot);
		}
		
		
		// /////////////////////////// getters and setters:
		
		public String getName(){return _name;}

		public boolean isPendigits(){return _pendigits;}
		
		public boolean isTableEnabled(){return _tableEnabled;}

		public LookupTable getLookupTable(){return _lookupTable;}
		
		public weka.gui.visualize.outlier.gui.outlierranking.descriptive.LookupTable getDensityLookupTable(){return _densityLookupTable;}
		
		public Color getColor(){return _color;}
		public void setColor(Color color){_color = color;}

		public boolean isDrawLines(){return _drawLines;}
		public void setDrawLines(boolean enable){_drawLines = enable;}

		public boolean isApproxCurve(){return _approxCurve;}
		/**
		 * Takes effect on the next draw.
		 */
		public void switchApproxCurve(){
			_approxCurve = !_approxCurve;
		}
		
		public boolean isDrawDiagonal(){return _drawDiagonal;}
}

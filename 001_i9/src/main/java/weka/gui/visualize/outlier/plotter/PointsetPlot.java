/*
 * Draws one or more Pointsets into a shared area, with optional axes and legend, and passes gap
 * changes on to the pointsets and axes. With several pointsets, the constructor changes each of
 * them. It gives all of them one common Scale, built from the largest x and y maxima. It also
 * gives each one a colour from an eight-entry table, chosen by list position. When there are no
 * axes, a pointset gap that matches the listed values is narrowed to 10 on every side. draw
 * translates by the first pointset's gap, then draws the legend, the curves, the axes and, for a
 * single pointset, its lookup-table markings, in that order.
 */
package weka.gui.visualize.outlier.plotter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;

import weka.gui.visualize.outlier.plotter.axis.Axis;
import weka.gui.visualize.outlier.plotter.axis.PointsetAxis;
import weka.gui.visualize.outlier.plotter.data.Pointset;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Legend;
import weka.gui.visualize.outlier.plotter.tools.Scale;

public class PointsetPlot
{
	/**
	 * In the multi-pointset constructors this is the caller's list itself, not a copy.
	 */
	protected ArrayList<Pointset> _pointsets = null;
	private PointsetAxis _axis[] = null;
	private HashMap<Integer, Color> _colorTable = null;
	private Legend _legend = null;
	/**
	 * These hold the last size passed to draw; _height keeps the value from before the legend
	 * height is subtracted.
	 */
	private int _width = 0, _height = 0;
	
	
	public PointsetPlot(Pointset pointset, String xAxisName, String yAxisName, boolean drawAxis)
	{
		this(pointset, xAxisName, yAxisName, drawAxis, false);
	}
	
	
	/**
	 * The single pointset keeps its own scale, gap and colour; nothing is recoloured here.
	 */
	public PointsetPlot(Pointset pointset, String xAxisName, String yAxisName, boolean drawAxis, boolean drawLegend)
	{
		_pointsets = new ArrayList<Pointset>(1);
		_pointsets.add(pointset);
		
		if (drawAxis)
			_axis = new PointsetAxis[] { 
				new PointsetAxis(Axis.AxisType.horizontal, pointset.getGap(), xAxisName, pointset.getScale()),
				new PointsetAxis(Axis.AxisType.vertical, pointset.getGap(), yAxisName, pointset.getScale()) };
		else
			removeDefaultGapOfAxis();
		
		// Otherwise _legend stays null, and getLegendWidth and getLegendHeight can then not be
		// used.
		if (drawLegend)
			_legend = new Legend(pointset);
	}


	public PointsetPlot(ArrayList<Pointset> pointsets, String xAxisName, String yAxisName, boolean drawAxis)
	{
		this(pointsets, xAxisName, yAxisName, drawAxis, false);
	}
	

	public PointsetPlot(ArrayList<Pointset> pointsets, String xAxisName, String yAxisName, boolean drawAxis, boolean drawLegend)
	{
		int colorCode = 0;
		Scale maxScale = null;
		
		// There must be at least one pointset, because findMaxScale and the axis setup read
		// element 0.
		_pointsets = pointsets;

		maxScale = findMaxScale();
		fillColorTable();
		for (Pointset pointset : _pointsets)
		{
			pointset.setScale(maxScale);
			// Only codes 0 to 7 have entries, so from the ninth pointset on, get returns null.
			pointset.setColor(_colorTable.get(colorCode));
			colorCode++;
		}

		// Both axes use the first pointset's gap and the common scale.
		if (drawAxis)
			_axis = new PointsetAxis[] { 
					new PointsetAxis(Axis.AxisType.horizontal, _pointsets.get(0).getGap(), xAxisName, maxScale),
					new PointsetAxis(Axis.AxisType.vertical, _pointsets.get(0).getGap(), yAxisName, maxScale) };
		else
			removeDefaultGapOfAxis();
		
		if (drawLegend)
			_legend = new Legend(_pointsets);
	}


	/**
	 * It changes the {@link Gap} of every assigned {@link Pointset}, if it
	 * corresponds to the used default values by {@link Gap#Gap()}.
	 */
	private void removeDefaultGapOfAxis()
	{
		for (Pointset pointset : _pointsets)
		{
			Gap gap = pointset.getGap();
			
			// The gap is compared by value, so a gap deliberately set to these same four numbers
			// is replaced as well.
			if (gap.getLeft() == 50 && gap.getRight() == 25 && gap.getAbove() == 10 && gap.getBelow() == 40)
				pointset.setGap(new Gap(10, 10, 10, 10));
		}
	}


	private void fillColorTable()
	{
		_colorTable = new HashMap<Integer, Color>();
		_colorTable.put(0, Color.black);
		_colorTable.put(1, Color.blue);
		_colorTable.put(2, Color.cyan);
		_colorTable.put(3, Color.green);
		_colorTable.put(4, Color.magenta);
		_colorTable.put(5, Color.orange);
		_colorTable.put(6, Color.pink);
		_colorTable.put(7, Color.yellow);
	}
	

	public void draw(Graphics g, int width, int height, int xSize)
	{
		Graphics2D g2 = (Graphics2D) g;

		_width = width;
		_height = height;
		// All drawing below is relative to the first pointset's left and top gap.
		g2.translate(_pointsets.get(0).getGap().getLeft(), _pointsets.get(0).getGap().getAbove());
		
		if (_legend != null)
		{
			_legend.draw(g2, width, height);
			// Curves and axes get the height left after the legend, e.g. 300 with a 40-pixel
			// legend leaves 260.
			height -= _legend.getHeight();
		}
		
		for (Pointset pointset : _pointsets)
			pointset.draw(g2, width, height, xSize);
		
		if (_axis != null)
		{
			_axis[0].draw(g2, width, height);
			_axis[1].draw(g2, width, height);
		}
		
		// Markings are drawn only when the plot holds exactly one pointset, its table is enabled
		// and the table exists; the density table below also gets the reduced height.
		if (_pointsets.size()==1)
			if (_pointsets.get(0).isTableEnabled() && _pointsets.get(0).getLookupTable() != null)
				_pointsets.get(0).getLookupTable().drawMarking(g2,
						_pointsets.get(0).getGap(), _pointsets.get(0).getScale());
		
		if (_pointsets.size()==1)
			if (_pointsets.get(0).isTableEnabled() && _pointsets.get(0).getDensityLookupTable() != null)
				_pointsets.get(0).getDensityLookupTable().drawMarking(g2, height,
						_pointsets.get(0).getGap(), _pointsets.get(0).getScale());
	}

	
	private Scale findMaxScale()
	{
		Scale firstScale = _pointsets.get(0).getScale();
		// Starts from the first pointset's maxima and keeps the larger value per axis, e.g. maxima
		// (1.0, 0.8) and (0.9, 1.2) give (1.0, 1.2); the gap comes from the first pointset.
		Scale scale = new Scale(_pointsets.get(0).getGap(),
				firstScale.getXMax(), firstScale.getYMax());

		for (Pointset pointset : _pointsets)
		{
			if (pointset.getScale().getXMax() > scale.getXMax())
				scale.setXMax(pointset.getScale().getXMax());
			if (pointset.getScale().getYMax() > scale.getYMax())
				scale.setYMax(pointset.getScale().getYMax());
		}

		return scale;
	}


	public void switchApproxCurves()
	{
		// Each pointset is toggled on its own, so a mix of on and off stays mixed, only inverted.
		for (Pointset pointset : _pointsets)
			pointset.switchApproxCurve();
	}
	
	
	public boolean isApproxCurves()
	{
		// Returns true only if every pointset has the approximation on; an empty list also gives
		// true.
		for (Pointset pointset : _pointsets)
			if (pointset.isApproxCurve() == false)
				return false;
		
		return true;
	}


	/**
	 * It sets a new {@link Gap} for every {@link Pointset} of the plot.
	 * 
	 * @param gap New {@link Gap} for all pointsets.
	 */
	public void setGap(Gap gap)
	{
		// The same Gap object goes to every pointset; unlike the single-side setters, this method
		// leaves the axes untouched.
		for (Pointset pointset : _pointsets)
			pointset.setGap(gap);
	}


	/**
	 * It sets a new {@link Gap#_left} for every component of the plot.
	 * 
	 * @param left New {@link Gap#_left} value.
	 */
	public void setGapLeft(int left)
	{
		for (Pointset pointset : _pointsets)
			pointset.setGapLeft(left);

		// _axis is null when the plot was built without axes.
		if (_axis != null)
		{
			_axis[0].setGapLeft(left);
			_axis[1].setGapLeft(left);
		}
	}


	/**
	 * It sets a new {@link Gap#_right} for every component of the plot.
	 * 
	 * @param right New {@link Gap#_right} value.
	 */
	public void setGapRight(int right)
	{
		for (Pointset pointset : _pointsets)
			pointset.setGapRight(right);
		
		if (_axis != null)
		{
			_axis[0].setGapRight(right);
			_axis[1].setGapRight(right);
		}
	}


	/**
	 * It sets a new {@link Gap#_above} for every component of the plot.
	 * 
	 * @param above New {@link Gap#_above} value.
	 */
	public void setGapAbove(int above)
	{
		for (Pointset pointset : _pointsets)
			pointset.setGapAbove(above);
		
		if (_axis != null)
		{
			_axis[0].setGapAbove(above);
			_axis[1].setGapAbove(above);
		}
	}


	/**
	 * It sets a new {@link Gap#_below} for every component of the plot.
	 * 
	 * @param below New {@link Gap#_below} value.
	 */
	public void setGapBelow(int below)
	{
		for (Pointset pointset : _pointsets)
			pointset.setGapBelow(below);
		
		if (_axis != null)
		{
			_axis[0].setGapBelow(below);
			_axis[1].setGapBelow(below);
		}
	}
	

	public int getLegendWidth()
	{
		return _legend.getWidth();
	}
	
	
	public int getLegendHeight()
	{
		return _legend.getHeight();
	}
	
	
	public void setHorizIntScale(boolean val)
	{
		// Requires the plot to have axes; _axis[0] is the horizontal axis.
		_axis[0].setHorizIntScale(val);
	}

	
	public int getWidth()
	{
		return _width;
	}
	
	
	public int getHeight()
	{
		return _height;
	}
}

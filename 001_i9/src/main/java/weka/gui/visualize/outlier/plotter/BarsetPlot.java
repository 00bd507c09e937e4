package weka.gui.visualize.outlier.plotter;

import i9.subspace.subrank.tools.DescriptiveRankingObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import weka.gui.visualize.outlier.plotter.axis.Axis;
import weka.gui.visualize.outlier.plotter.axis.BarsetAxis;
import weka.gui.visualize.outlier.plotter.data.Barset;
import weka.gui.visualize.outlier.plotter.tools.Gap;

/**
 * This class creates {@link BarsetAxis axes} and manage them together with an
 * assigned {@link Barset}.
 */
public class BarsetPlot
{
	private Barset _barset = null;
	private BarsetAxis _axis[] = null;
	private int _width = 0, _height = 0;


	/**
	 * Constructor.
	 * <p>
	 * <b>Attention:</b> It's possible that this constructor will produce a plot,
	 * which is really different than the corresponding panel. To prevent
	 * that, the given {@link Barset} and the panel have to get the same {@link Gap}
	 * between initialization and creating the plot.
	 * 
	 * @param barset The barset which should be plotted.
	 * @param xAxisName The name of the horizontal axis.
	 * @param yAxisName The name of the vertical axis.
	 */
	public BarsetPlot(Barset barset, String xAxisName, String yAxisName)
	{
		_barset = barset;
		// Both axes take the barset's gap and scale as they are now. A later setGap changes only
		// the barset, so the axes keep the old gap.
		_axis = new BarsetAxis[] { 
				new BarsetAxis(Axis.AxisType.horizontal, _barset.getGap(), xAxisName, _barset.getScale()),
				new BarsetAxis(Axis.AxisType.vertical, _barset.getGap(), yAxisName, _barset.getScale()) };
	}


	/**
	 * It updates the existing {@link Barset}.
	 * 
	 * @param rankingObj The ranking object which can produce the new barset.
	 * @param maxBars The maximum of bars.
	 */
	public void update(DescriptiveRankingObject rankingObj, int maxBars)
	{
		_barset.update(rankingObj, maxBars);
	}


	/**
	 * It updates the existing {@link Barset} with an array of weights.
	 * 
	 * @param weights An array with single weights.
	 */
	public void update(double[] weights)
	{
		_barset.update(weights);
	}


	/**
	 * With this method, a set of markings will be setted to the corresponding plot.
	 * This markings will be drawn by the next redraw.
	 * 
	 * @param markings This {@link List} contains the bars/subspaces, which should be marked.
	 */
	public void drawMarkings(List<Integer> markings)
	{
		_barset.setMarkings(markings);
	}

	
	/**
	 * It draws a new plot with the given attributes.
	 * 
	 * @param g {@link Graphics} object, which is used for the drawing.
	 * @param width New plot width.
	 * @param height New plot height.
	 */
	public void draw(Graphics g, int width, int height)
	{
		// The caller must pass a Graphics2D, or the cast throws ClassCastException.
		Graphics2D g2 = (Graphics2D) g;

		// Kept for getWidth and getHeight, which return 0 until the first draw.
		_width = width;
		_height = height;
		// The origin moves by the left and above gap, and the translation stays on g after this
		// call returns.
		g2.translate(_barset.getGap().getLeft(), _barset.getGap().getAbove());

		// Bars are drawn first, so the axes paint over them.
		_barset.draw(g2, width, height);

		_axis[0].draw(g2, width, height);
		_axis[1].draw(g2, width, height);
	}


	public Barset getBarset()
	{
		return _barset;
	}
	
	/**
	 * It sets a new {@link Gap} for the {@link Barset} of the plot.
	 * 
	 * @param gap New {@link Gap} for the barset.
	 */
	public void setGap(Gap gap)
	{
		// Only the barset changes here. Use the per-side setters to keep the axes in step.
		_barset.setGap(gap);
	}


	/**
	 * It sets a new {@link Gap#_left} for every component of the plot.
	 * 
	 * @param left New {@link Gap#_left} value.
	 */
	public void setGapLeft(int left)
	{
		_barset.setGapLeft(left);
		_axis[0].setGapLeft(left);
		_axis[1].setGapLeft(left);
	}


	/**
	 * It sets a new {@link Gap#_right} for every component of the plot.
	 * 
	 * @param right New {@link Gap#_right} value.
	 */
	public void setGapRight(int right)
	{
		_barset.setGapRight(right);
		_axis[0].setGapRight(right);
		_axis[1].setGapRight(right);
	}


	/**
	 * It sets a new {@link Gap#_above} for every component of the plot.
	 * 
	 * @param above New {@link Gap#_above} value.
	 */
	public void setGapAbove(int above)
	{
		_barset.setGapAbove(above);
		_axis[0].setGapAbove(above);
		_axis[1].setGapAbove(above);
	}


	/**
	 * It sets a new {@link Gap#_below} for every component of the plot.
	 * 
	 * @param below New {@link Gap#_below} value.
	 */
	public void setGapBelow(int below)
	{
		_barset.setGapBelow(below);
		_axis[0].setGapBelow(below);
		_axis[1].setGapBelow(below);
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

package weka.gui.visualize.plotter.tooltips;

/**
 * Tip shown for a spot of a dataset that has tooltips; PlotPanel shows the text of the tip under
 * the mouse.
 */
public abstract class AbstractTooltip {

	/**
	 * Joins another tip that falls on the same pixel into this one.
	 */
	public abstract void merge(AbstractTooltip tip);

	public abstract String getText();
}

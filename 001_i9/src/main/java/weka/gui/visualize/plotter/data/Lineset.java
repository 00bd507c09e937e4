/*
 * Holds the dataset's lines plus a separate list of highlighted lines. The highlighted lines are
 * drawn beneath the dataset's own lines and are laid out with the same scale and gap on each
 * update.
 */
package weka.gui.visualize.plotter.data;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.plotter.tooltips.AbstractTooltip;

public class Lineset extends AbstractDataset {

	private final List<Line> highlightedLines = new ArrayList<Line>();
	
	public Lineset(List<Line> lines, double xMax, double yMax, boolean hazTooltips) {
		super(new ArrayList<AbstractDataObject>(lines), xMax, yMax, hazTooltips);
	}

	public void addHighlightedLines(List<Line> highlightedLines) {
		// Duplicates are kept; clearHighlightedLines removes every entry.
		this.highlightedLines.addAll(highlightedLines);
	}
	
	public void clearHighlightedLines() {
		this.highlightedLines.clear();
	}
	
	@Override
	public void draw(Graphics2D g, int plotWidth, int plotHeight) {
	    // These are drawn first so the dataset's lines paint over them.
	    for (Line line : this.highlightedLines) {
	        line.draw(g, getScale(), getGap());
	    }
	    super.draw(g, plotWidth, plotHeight);
	}
	
	@Override
    public void update(int plotWidth, int plotHeight) {
	    super.update(plotWidth, plotHeight);
	    // Highlighted lines are not among the dataset's objects, so their spots are laid out here,
	    // using the scale that super.update has just set.
	    updateHighlightedLinesSpots();
	}
	
	private void updateHighlightedLinesSpots() {
	    for (Line l : this.highlightedLines) {
	        // This counts spots in list order, matching Line's spot indexes 0 and 1.
	        int index = 0;
            for (AbstractSpot spot : l.spots) {
                AbstractTooltip tip = null;
                if (l.tooltips != null) {
                    tip = l.tooltips.get(spot);
                }
                l.updateObjectSpots(getScale(), getGap(), spot, tip, index++);
            }
	    }
	}
}

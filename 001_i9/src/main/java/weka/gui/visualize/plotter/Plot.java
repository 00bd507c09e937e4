/*
 * Composes one chart from datasets, up to two axes, an optional grid and extensions, and paints
 * them into a Graphics2D from back to front. The first dataset's Gap drives layout. The
 * constructors adjust it for missing or untitled axes, and setGap hands the same Gap object to
 * every dataset and axis, so all of them share one set of margins. Each draw subtracts the largest
 * extension shrink from the given size and translates by the left and top margins. It then pushes
 * a changed size to the datasets before painting, and isUpdated reports that change once.
 */
package weka.gui.visualize.plotter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.MouseInputListener;

import weka.gui.visualize.plotter.axis.AbstractAxis;
import weka.gui.visualize.plotter.axis.CategoricalAxis;
import weka.gui.visualize.plotter.axis.NumericAxis;
import weka.gui.visualize.plotter.data.AbstractDataset;
import weka.gui.visualize.plotter.extensions.AbstractPlotExtension;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.plotter.tools.Grid;

public class Plot {
    private String title;
    private final boolean displayTitle;
    /**
     * The first entry supplies the Gap and Scale used for layout, translation and the grid, so the
     * list must hold at least one dataset before drawing.
     */
    private LinkedList<AbstractDataset> datasets = new LinkedList<AbstractDataset>();
    /**
     * Index 0 is the vertical axis and index 1 the horizontal one; either may be null and is then
     * skipped when drawing and when setting gaps.
     */
    private final AbstractAxis[] axis;
    private final boolean displayAxis = true;
    /**
     * Last size pushed to the datasets; starting at 0 makes the first draw with a nonzero size run
     * update.
     */
    private int width = 0;
    private int height = 0;
    private boolean updated;
    private int gridWidth = 0;
    private int gridHeight = 0;
    private List<AbstractPlotExtension> extensions = new LinkedList<AbstractPlotExtension>();
    private Grid grid;

    public Plot(String title, boolean displayTitle, AbstractDataset dataset) {
	this.title = title;
	this.displayTitle = displayTitle;
	axis = new AbstractAxis[2];
	datasets.add(dataset);
	setGap(new Gap(15, 15, 15, 15));
    }

    public Plot(String title, boolean displayTitle, AbstractDataset dataset,
	    AbstractAxis verticalAxis, AbstractAxis horizontalAxis) {
	this.title = title;
	this.displayTitle = displayTitle;
	datasets.add(dataset);
	axis = new AbstractAxis[] { verticalAxis, horizontalAxis };
	removeCaptionGaps();
    }

    public Plot(String title, boolean displayTitle, AbstractDataset dataset,
	    CategoricalAxis axis, boolean horizontalAxis, boolean drawCategoricalLine) {
	this.title = title;
	this.displayTitle = displayTitle;
	datasets.add(dataset);
	axis.setDrawCategoryLine(drawCategoricalLine);
	this.axis = new AbstractAxis[2];
	// A lone categorical axis goes into the horizontal slot and the vertical slot stays null.
	this.axis[1] = axis;
	removeCaptionGaps();
    }

    public Plot(String title, boolean displayTitle, AbstractDataset dataset,
	    CategoricalAxis axis, boolean horizontalAxis,
	    boolean drawCategoricalLine, boolean[] dashedAxis) {
	this.title = title;
	this.displayTitle = displayTitle;
	datasets.add(dataset);
	axis.setDrawCategoryLine(drawCategoricalLine);
	axis.setDashedAxis(dashedAxis);
	this.axis = new AbstractAxis[2];
	this.axis[1] = axis;
	removeCaptionGaps();
    }

    public Plot(String title, boolean displayTitle, AbstractDataset dataset,
	    NumericAxis numAxis, CategoricalAxis axis, boolean horizontalAxis,
	    boolean drawCategoricalLine) {
	this.title = title;
	this.displayTitle = displayTitle;
	datasets.add(dataset);
	axis.setDrawCategoryLine(drawCategoricalLine);
	numAxis.setDrawOnlyScale(true);
	this.axis = new AbstractAxis[] { numAxis, axis };
	removeCaptionGaps();
    }

    public Plot(String title, boolean displayTitle, AbstractDataset dataset,
	    NumericAxis numAxis, CategoricalAxis axis, boolean horizontalAxis,
	    boolean drawCategoricalLine, boolean[] dashedAxis) {
	this.title = title;
	this.displayTitle = displayTitle;
	datasets.add(dataset);
	axis.setDrawCategoryLine(drawCategoricalLine);
	axis.setDashedAxis(dashedAxis);
	numAxis.setDrawOnlyScale(true);
	this.axis = new AbstractAxis[] { numAxis, axis };
	removeCaptionGaps();
    }

    /**
     * Adjusts the first dataset's Gap for axis captions and then shares it: a missing axis sets
     * that margin to 15, and an untitled axis takes 15 off it. Example: a left margin of 45
     * becomes 30 with an untitled vertical axis and 15 with no vertical axis.
     */
    private void removeCaptionGaps() {
	int newLeft = datasets.get(0).getGap().getLeft();
	int newBelow = datasets.get(0).getGap().getBelow();
	if (axis[0] == null) {
	    newLeft = 15;
	} else if (axis[0] != null && axis[0].getTitle() == null) {
	    newLeft -= 15;
	}

	if (axis[1] == null) {
	    newBelow = 15;
	} else if (axis[1] != null && axis[1].getTitle() == null) {
	    newBelow -= 15;
	}

	datasets.get(0).getGap().setLeft(newLeft);
	datasets.get(0).getGap().setBelow(newBelow);
	setGap(datasets.get(0).getGap());
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public AbstractDataset getDataset(int index) {
	return datasets.get(index);
    }

    /**
     * The new dataset is switched to the first dataset's Gap, so all datasets keep one set of
     * margins.
     */
    public void addDataset(AbstractDataset set) {
	datasets.add(set);
	setGap(datasets.get(0).getGap());
    }

    public LinkedList<AbstractDataset> getDatasets() {
	return datasets;
    }

    /**
     * Resetting the size forces the next draw to update the new datasets; their Gap is then set up
     * the same way the constructors do it.
     */
    public void setDatasets(LinkedList<AbstractDataset> datasets) {
	this.datasets = datasets;
	width = 0;
	height = 0;
	if (axis[0] == null && axis[1] == null) {
	    setGap(new Gap(15, 15, 15, 15));
	} else {
	    removeCaptionGaps();
	}
    }

    public AbstractAxis getVertAxis() {
	return axis[0];
    }

    public AbstractAxis getHorizAxis() {
	return axis[1];
    }

    public void setGrid(int gridWidth, int gridHeight) {
	this.gridWidth = gridWidth;
	this.gridHeight = gridHeight;
    }

    /**
     * A new extension that listens to mouse input also gets every mouse and motion listener
     * currently on any extension, itself included, without duplicates. Listeners added to other
     * extensions later are not copied.
     */
    public void addExtension(AbstractPlotExtension extension) {
	extensions.add(extension);
	if (extension instanceof MouseInputListener) {
	    for (AbstractPlotExtension ex : extensions) {
		for (MouseListener listener : ex.getMouseListeners()) {
		    if (!contains(extension.getMouseListeners(), listener)) {
			extension.addMouseListener(listener);
		    }
		}
		for (MouseMotionListener listener : ex.getMouseMotionListeners()) {
		    if (!contains(extension.getMouseMotionListeners(), listener)) {
			extension.addMouseMotionListener(listener);
		    }
		}
	    }
	}
    }

    private boolean contains(MouseMotionListener[] mouseMotionListeners,
	    MouseMotionListener listener) {
	for (MouseMotionListener l : mouseMotionListeners) {
	    if(l.equals(listener)) {
		return true;
	    }
	}
	return false;
    }

    private boolean contains(MouseListener[] mouseListeners,
	    MouseListener listener) {
	for (MouseListener l : mouseListeners) {
	    if(l.equals(listener)) {
		return true;
	    }
	}
	return false;
    }

    public List<AbstractPlotExtension> getExtensions() {
	return extensions;
    }

    /**
     * Replaces the list instead of clearing it, so a list obtained earlier from getExtensions
     * keeps its entries.
     */
    public void removeAllExtensions() {
	extensions = new LinkedList<AbstractPlotExtension>();
    }

    /**
     * Read-and-clear: returns true for one call after a draw changed the size.
     */
    public boolean isUpdated() {
	boolean tmp = updated;
	updated = false;
	return tmp;
    }

    public void draw(Graphics g, int plotWidth, int plotHeight) {
	// Works on a copy of the context so the translation and strokes set below do not reach the
	// caller; the copy is disposed at the end.
	Graphics2D g2 = (Graphics2D) g.create();
	plotWidth = computeWidth(plotWidth);
	plotHeight = computeHeight(plotHeight);
	g2.translate(datasets.get(0).getGap().getLeft(),
		datasets.get(0).getGap().getAbove());
	update(plotWidth, plotHeight);
	if (gridWidth > 0) {
	    drawGrid(g2, plotWidth, plotHeight);
	}
	if (displayTitle) {
	    g2.drawString(title, 0, 20);
	}
	// Painting order puts the grid and title under the data, the axes over it and the extensions
	// on top.
	for (AbstractDataset dataset : datasets) {
	    dataset.draw(g2, width, height);
	}
	if (axis[0] != null) {
	    axis[0].draw(g2, width, height);
	}
	if (axis[1] != null) {
	    axis[1].draw(g2, width, height);
	}
	for (AbstractPlotExtension extension : extensions) {
	    extension.draw(g2, width, height);
	}
	g2.dispose();
    }

    private void update(int plotWidth, int plotHeight) {
	if (width != plotWidth || height != plotHeight) {
	    width = plotWidth;
	    height = plotHeight;
	    for (AbstractDataset set : datasets) {
		set.update(width, height);
	    }
	    updated = true;
	}
    }

    /**
     * Only the largest shrink counts, not their sum: shrinks of 10 and 30 turn a width of 500 into
     * 470, and negative shrinks are ignored.
     */
    private int computeWidth(int plotWidth) {
	int shrink = 0;
	for (AbstractPlotExtension extension : extensions) {
	    if (extension.getShrinkX() > shrink) {
		shrink = extension.getShrinkX();
	    }
	}
	return plotWidth - shrink;
    }

    private int computeHeight(int plotHeight) {
	int shrink = 0;
	for (AbstractPlotExtension extension : extensions) {
	    if (extension.getShrinkY() > shrink) {
		shrink = extension.getShrinkY();
	    }
	}
	return plotHeight - shrink;
    }

    private void drawGrid(Graphics2D g, int plotWidth, int plotHeight) {
	// Built once from the first dataset's Scale and Gap and the grid size at that moment; a later
	// setGrid does not rebuild it.
	if (grid == null) {
	    grid = new Grid(datasets.get(0).getScale(), datasets.get(0).getGap(),
		    gridWidth, gridHeight);
	}
	grid.draw(g, plotWidth, plotHeight);
    }

    /**
     * Every dataset and axis receives the same Gap instance, so later changes to its margins
     * affect all of them.
     */
    public void setGap(Gap gap) {
	for (AbstractDataset set : datasets) {
	    set.setGap(gap);
	}
	if (axis[0] != null) {
	    axis[0].setGap(gap);
	}
	if (axis[1] != null) {
	    axis[1].setGap(gap);
	}
    }
}

package weka.gui.visualize.plotter.data;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.plotter.data.spots.SpotComparator;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;
import weka.gui.visualize.plotter.tooltips.AbstractTooltip;

/**
 * Holds data objects that share one gap and one scale; update must run before spots and tooltips
 * are filled.
 */
public abstract class AbstractDataset{
    
    /**
     *  Scaling parameters of this dataset
     */
    private Gap gap = new Gap(50, 10, 25, 45);
    private Scale scale;
    private boolean hazTooltips = false;
    
    /**
     * List of data objects representing the data.
     */
    private final List<AbstractDataObject> data;
    
    /**
     * Mapping between spots and data objects.
     */
    private final HashMap<AbstractSpot,AbstractDataObject> dataSpots = new HashMap<AbstractSpot,AbstractDataObject>();
    
    /**
     * Mapping between spots and tooltips.
     */
    private final HashMap<AbstractSpot,AbstractTooltip> tooltips = new HashMap<AbstractSpot,AbstractTooltip>();
    
    /**
     * Mapping between x/y positions and tooltips.
     */
    private final HashMap<Integer,HashMap<Integer,AbstractTooltip>> tooltipPoints = new HashMap<Integer,HashMap<Integer,AbstractTooltip>>();
    
    /**
     * Ordered set of drawn spots.
     */
    private final SortedSet<AbstractSpot> spots = new TreeSet<AbstractSpot>(new SpotComparator());
    

    /**
     * Constructor
     * 
     * @param data - DataObjects used to build a dataset
     * @param xMax - maximum x value in the dataset
     * @param yMax - maximum y value in the dataset
     */
    public AbstractDataset(List<AbstractDataObject> data, double xMax, double yMax, boolean hazTooltips) {
    	this.data = data;
        scale = new Scale(gap, xMax, yMax);
    	this.hazTooltips = hazTooltips;
    }
    
    public Scale getScale() {
    	return scale;
    }
    
    public Gap getGap() {
    	return gap;
    }
    
    public void setGap(Gap g) {
    	gap = g;
    	// Rebuilds the scale against the new gap while keeping the x and y maxima.
    	scale = new Scale(gap, scale.getXMax(), scale.getYMax());
    }
    
    public List<AbstractDataObject> getData() {
        return data;
    }
    
    public SortedSet<AbstractSpot> getSpots() {
    	return spots;
    }
    
    public boolean iCanHazTooltip() {
    	return hazTooltips;
    }
    
    public void setHazTooltips(boolean b){
    	hazTooltips = b;
    }

    public AbstractDataObject getObjAt(AbstractSpot dp) {
        return dataSpots.get(dp);
    }
    
    public AbstractTooltip getTooltipAt(AbstractSpot dp) {
        return tooltips.get(dp);
    }

    /**
     * Draws the dataset on the canvas.
     * 
     * @param g Graphics context.
     */
    public void draw(Graphics2D g, int plotWidth, int plotHeight) {
    	// Horizontal bars are grouped into rows by consecutive equal y, so bars of one row must be
    	// adjacent in data. y starts at 0, so leading bars at y 0 join the first row.
    	List<HorizBar> horizBarInnerTitles = new ArrayList<HorizBar>();
    	List<List<HorizBar>> horizBarRows = new ArrayList<List<HorizBar>>();
    	
    	double y = 0;
    	ArrayList<HorizBar> currentRow = new ArrayList<HorizBar>();
    	
        // draw the data objects
        for (AbstractDataObject o : data) {
        	o.draw(g, scale, gap);
        	
        	if (o instanceof HorizBar) {
        		HorizBar bar = (HorizBar) o;
        		if (y != bar.getY()) {
        			currentRow = new ArrayList<HorizBar>();
        			
        			y = bar.getY();
        		} 
        		currentRow.add(bar);
        		
        		if (bar.getInnerTitle() != null) {
        			horizBarInnerTitles.add(bar);
        			horizBarRows.add(currentRow);
        		}
        	} 
        }

        Iterator<List<HorizBar>> itRows = horizBarRows.iterator();
        // Each bar with an inner title gets the row it stands in, filled by the loop above.
        for (HorizBar bar : horizBarInnerTitles) {
            bar.drawInnerTitle(g, itRows.next());
        }
    }

    /**
     * The scale must be computed first, because spot positions are derived from it.
     */
    public void update(int plotWidth, int plotHeight) {
        scale.computeScale(plotWidth, plotHeight);
        updateSpots();
    }
    
    /**
     * Computes the canvas position for each data point (spot) and hash the tooltips accordingly
     */
    private void updateSpots() {
    	// The spot maps are rebuilt from scratch on every update. Tooltips are collected only when
    	// hazTooltips is set.
    	tooltips.clear();
    	tooltipPoints.clear();
    	dataSpots.clear();
    	spots.clear();
    	for (AbstractDataObject o : data) {
    		o.updateSpots(scale, gap);
    		for (AbstractSpot s : o.getSpots()) {
    			addDataSpot(s, o);
        		spots.add(s);
        		if (hazTooltips && o.getTooltipAt(s) != null) {
        			addTooltip(s, o.getTooltipAt(s));
        		}
    		}
        }
    }
    
    /**
     * Tooltips are grouped by pixel x, then y. A missing column makes the outer catch create it. A
     * missing entry makes the inner catch store the tip. A second tip at the same pixel is merged
     * into the first and is not mapped to its own spot.
     */
    private void addTooltip(AbstractSpot spot, AbstractTooltip tip) {
    	try {
			tooltipPoints.get(spot.getX());
			try {
				tooltipPoints.get(spot.getX()).get(spot.getY()).merge(tip);
			} catch (NullPointerException npe) {
				tooltipPoints.get(spot.getX()).put(spot.getY(), tip);
				tooltips.put(spot, tip);
			}
		} catch (NullPointerException npe) {
			tooltipPoints.put(spot.getX(), new HashMap<Integer, AbstractTooltip>());
			tooltipPoints.get(spot.getX()).put(spot.getY(), tip);
			tooltips.put(spot, tip);
		}
    }
    
    private void addDataSpot(AbstractSpot spot, AbstractDataObject object){
        dataSpots.put(spot, object);
    }
}

/*
 * Base for one drawable element of a plotted dataset. Each object owns a list of spots, built by
 * the subclass in initSpots, and an optional map from spots to tooltips. A dataset calls
 * updateSpots with the current scale and gap, which hands each spot, its tooltip and its index to
 * updateObjectSpots. draw then paints from those positioned spots.
 */
package weka.gui.visualize.plotter.data;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.List;

import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;
import weka.gui.visualize.plotter.tooltips.AbstractTooltip;

/**
 * Abstract class for a element of a dataset
 *
 */
public abstract class AbstractDataObject {
	
	/**
	 * static counter to manage object ids
	 */
	protected static int counter = 0;

	/**
	 * id
	 */
	protected int id;

    
    /**
     * spots of the object 
     */
    protected List<AbstractSpot> spots = null;
    
    /**
     * tooltips of the spots 
     */
    protected HashMap<AbstractSpot,AbstractTooltip> tooltips = null;
    
    /**
     * color of the object 
     */
    protected Color color = Color.black;
    
    /**
     * fill color of the object 
     */
    protected Color fillColor = null;
    
    
    /**
     * Constructor
     */
    public AbstractDataObject() {
    	// Ids come from a shared counter in creation order, so the first object built gets 0, the
    	// next 1, and so on.
    	id = counter++;
    	// initSpots runs inside this constructor before any subclass field initializer, so an
    	// override may rely only on fields declared here, such as id and spots.
    	initSpots();
    }
    
    public abstract void initSpots();

    public void addSpot(AbstractSpot s) {
        spots.add(s);
    }
    
    public List<AbstractSpot> getSpots() {
        return spots;
    }
    
    /**
     * Returns null both while the tooltip map has not been created and when the spot has no entry.
     */
    public AbstractTooltip getTooltipAt(AbstractSpot s) {
    	try {
    		return tooltips.get(s);
    	} catch (NullPointerException npe) { }
    	return null;
    }
    
    public void addTooltip(AbstractTooltip t) {
    	addTooltip(t, 0);
    }
    
    /**
     * Keys the tooltip to the spot at index pos, so spots must already hold that index; a second
     * tooltip for the same spot replaces the first.
     */
    public void addTooltip(AbstractTooltip t, int pos) {
    	if (tooltips == null) {
    		tooltips = new HashMap<AbstractSpot,AbstractTooltip>();
    	}
    	tooltips.put(spots.get(pos), t);
    }
    
    public Color getColor() {
        return color;
    }
    
    public void setColor(Color c) {
        color = c;
    }
    
    public Color getFillColor(){
    	return fillColor;
    }
    
    public void setFillColor(Color fc){
    	fillColor = fc;
    }
    
    public abstract void draw(Graphics2D g, Scale s, Gap gap);
    
    public void updateSpots(Scale s, Gap gap) {
    	int i = 0;
    	for (AbstractSpot as : spots) {
    		AbstractTooltip at = null;
    		if (tooltips != null) {
    			at = tooltips.get(as);
    		}
    		updateObjectSpots(s, gap, as, at, i++);
    	}
    }
    
    protected abstract void updateObjectSpots(Scale s, Gap gap, AbstractSpot as, AbstractTooltip at, int i);
    
    /**
     * Objects match when their spot lists have equal size and equal spots at each position, so
     * spot order matters.
     */
    public boolean equals(AbstractDataObject c) {
        List<AbstractSpot> others = c.getSpots();
        if (spots.size() != others.size()) {
			return false;
		}
        for (int i = 0; i < spots.size(); i++) {
			AbstractSpot spot = spots.get(i);
			AbstractSpot spot2 = others.get(i);
			if (!spot.equals(spot2)) {
				return false;
			}
		}
        return true;
    }
}

/*
 * Ellipse element with position, size, line width, optional fill, dashed outline, shadings and a
 * centred label, all in data units until placed. updateObjectSpots converts position and size to
 * pixels on the single ellipse spot, flipping y so larger values sit higher. draw then paints the
 * outline, the fill, each shading in insertion order and the label from that spot. Shadings
 * receive the ellipse itself, so they can read its current fields.
 */
package weka.gui.visualize.plotter.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import weka.gui.visualize.plotter.data.shadings.EllipseShading;
import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.plotter.data.spots.EllipseSpot;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;
import weka.gui.visualize.plotter.tooltips.AbstractTooltip;

public class Ellipse extends AbstractDataObject {
   
	/**
	 * Position of the ellipse.
	 */
    private double x;
    private double y;
    
    /**
     * Line width
     */
    private int linewidth = 1;
    
    /**
     * Dimensions of the ellipse.
     */
    private double width;
    private double height;
    
    /**
     * Optional shadings of the ellipse.
     */
    private final List<EllipseShading> shading = new LinkedList<EllipseShading>();
    
    /**
     * Dashed line
     */
    private boolean dashed;
    
    /**
     * Label
     */
    private String label = null;
    
    
    public Ellipse(double x, double y, double width, double height) {
    	this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    public Ellipse(double x, double y, double width, double height, Color c) {
    	this(x, y, width, height);
        color = c;
    }
    
    public Ellipse(double x, double y, double width, double height, Color c, Color fillColor) {
    	this(x, y, width, height, c);
        this.fillColor = fillColor;
    }
    
    public double getX() {
    	return x;
    }
    
    public void setX(double x) {
    	this.x = x;
    }
    
    public double getY() {
    	return y;
    }
    
    public void setY(double y) {
    	this.y = y;
    }
    
    public void setLinewidth(int linewidth) {
    	this.linewidth = linewidth;
    }
    
    public int getLinewidth() {
    	return linewidth;
    }
    
    public double getWidth() {
    	return width;
    }
    
    public void setWidth(double width) {
    	this.width = width;
    }
    
    public double getHeight() {
    	return height;
    }
    
    public void setHeight(double height) {
    	this.height = height;
    }

    public void setDashed(boolean bool){
    	dashed = bool;
    }
    
    public void setLabel(String l){
    	label = l;
    }
    
    public EllipseSpot getSpot() {
    	return (EllipseSpot)spots.get(0);
    }
    
    /**
     * Shadings are kept in a list and drawn in the order added; removeShading takes a position in
     * that list.
     */
    public void addShading(int a, int b, int d, Color c, int thickness) {
    	shading.add(new EllipseShading(a,b,d,c,thickness));
    }
    
    public void removeShading(int i) {
    	shading.remove(i);
    }
    
    public int getShadingCount() {
    	return shading.size();
    }
    
    /**
     * Compares the centre distance in data units, not pixels, against the summed widths. Centres
     * (0,0) and (3,4) are 5 apart, so widths 2 and 2 give no overlap while widths 3 and 3 do.
     */
    public boolean overlaps(Ellipse e){
        //calculate distance between centers
    	double x = this.x - e.getX();
    	double y = this.y - e.getY();
    	double length = Math.sqrt(x*x+y*y);
    	// True when the distance between positions is less than the sum of the widths; heights are
    	// not considered.
    	if (length < this.width+e.getWidth())
    		return true;
    	else
    		return false;
    }


	@Override
	public void initSpots() {
		spots = new ArrayList<AbstractSpot>(1);
		spots.add(new EllipseSpot(id,0,0,0));
	}

	@Override
	public void draw(Graphics2D g, Scale s, Gap gap) {
        g.setColor(color);
        // The dash array {9} gives 9-pixel dashes and 9-pixel gaps at the current line width.
        if (dashed) {
        	g.setStroke(new BasicStroke(linewidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,
                0.0f,new float[] {9},0.0f));
        } else {
        	g.setStroke(new BasicStroke(linewidth));
        }
        // draw the outline first, so the shading is drawn above the line
        spots.get(0).draw(g);
        if (fillColor != null){
        	g.setColor(fillColor);
        	spots.get(0).fill(g);
        }
        if (shading != null) {
        	for (EllipseShading e : shading) {
        		e.draw(g, this);
        	}
        }
        if (label != null){
        	drawLabel(g);
        }
	}
	
	private void drawLabel(Graphics2D g){
		Font oldFont = g.getFont();
		Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize() +2);
		// The label is drawn bold and 2 points larger: black on an unfilled ellipse, cyan over a
		// fill.
		if (fillColor == null){
			g.setColor(Color.BLACK);
		}
		else{
			g.setColor(Color.CYAN);
		}
		g.setFont(newFont);
		// Centres the text on the spot's x and drops the baseline a quarter of the font height
		// below its y, so the text sits roughly level with that point.
		g.drawString(label, Math.round(spots.get(0).getX() - g.getFontMetrics().stringWidth(label)/2),
				Math.round(spots.get(0).getY() + g.getFontMetrics().getHeight()/4));
	}

	@Override
	protected void updateObjectSpots(Scale s, Gap gap, AbstractSpot as,
			AbstractTooltip at, int i) {
		// x and width use the horizontal scale, y and height the vertical one. y is subtracted
		// from the inner plot height, so with height 300, gaps 55 and a scaled y of 40, the spot
		// row is 205.
		as.setX((int) Math.round(s.getX()*x));
		as.setY(s.getHeight() - gap.getAbove() - gap.getBelow() - (int) Math.round(s.getY()*y));
		as.setWidth((int) Math.round(s.getX()*width));
		as.setHeight((int) Math.round(s.getY()*height));
		// A present tooltip is re-keyed to spot 0, the ellipse's only spot.
		if (at != null) {
			addTooltip(at);
		}
	}

}

/*
 * Draws a vertical bar that rises from its y value by its height inside the x unit column of its x
 * value. draw outlines and fills the bar's first spot in the bar color.
 */
package weka.gui.visualize.plotter.data;

import java.awt.Color;
import java.awt.Graphics2D;

import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;
import weka.gui.visualize.plotter.tooltips.AbstractTooltip;

public final class VertBar extends AbstractBar {

    public VertBar(double x, double y, double height) {
        super(x, y, height);
    }
    
    public VertBar(double x, double y, double height, Color color) {
        super(x, y, height, color);
    }
    
    @Override
    public void draw(Graphics2D graphics, Scale scale, Gap gap) {
        graphics.setColor(this.color);
        this.spots.get(0).draw(graphics);
        this.spots.get(0).fill(graphics);
    }
    
    @Override
    protected void updateObjectSpots(Scale scale, Gap gap, AbstractSpot spot, AbstractTooltip tip, int spotIndex) {
        // The width is one x unit in pixels less 10, and the left edge moves 5 pixels in, leaving
        // 5 pixels on each side. For example, x scale 30 and x 1 give a width of 20 and a left
        // edge of 35.
        this.width = (int) Math.ceil(scale.getX()) - 10;
        
        // Screen y grows downward, so the top is the plot height minus both gaps, the scaled y and
        // the scaled height.
        spot.setBounds((int) Math.round(this.x * scale.getX()) + 5,
                scale.getHeight() - gap.getAbove() - gap.getBelow() - (int) Math.round(this.y * scale.getY()) - (int) Math.round(this.height * scale.getY()),
                this.width, 
                (int) Math.round(this.height * scale.getY()));
        if (tip != null) {
            // Clearing first leaves at most this single tooltip.
            this.tooltips.clear();
            this.tooltips.put(spot, tip);
        }
    }

}

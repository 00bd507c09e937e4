package weka.gui.visualize.plotter.data.shadings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import weka.gui.visualize.plotter.data.Ellipse;
import weka.gui.visualize.plotter.data.spots.EllipseSpot;

/**
 * This class represents the visualization of percentage values. It is given as
 * shading for the ellipse.
 */
public class EllipseShading {
    private final int startAngle;
    private final int arcAngle;
    private final int steps;
    private final Color color;
    private final int width;
    
    /**
     * Creates the shading object for a given size
     * 
     * @param startAngle start angle of the shading, offset by 180 degrees
     * @param arcAngle the arc angle of the shading
     * @param steps divisor used to compute the angle increment
     * @param c color of the shading
     * @param width strokewidth of the shading lines
     */
    public EllipseShading(int startAngle, int arcAngle, int steps, Color c, int width) {
        // With the 180-degree offset, a start of 0 points up and larger angles turn clockwise on
        // screen.
        this.startAngle = 180 + startAngle;
        this.arcAngle = arcAngle;
        this.steps = steps;
        this.color = c;
        this.width = width;
    }
    
    public int getArcAngle() {
        return this.arcAngle;
    }

    /**
     * Draws the percentage overlay of the ellipse given the ellipse to print
     * 
     * @param g graphic instance
     * @param parent the ellipse to draw upon
     */
    public void draw(Graphics2D g, Ellipse parent) {
        // Stroke and color remain set on g afterwards.
        g.setStroke(new BasicStroke(this.width));
        g.setColor(this.color);
        
        // With steps 0 only the closing line is drawn, which avoids dividing by zero.
        if (this.steps != 0) {
            // Integer division of the arc angle. For example, arc 90 and steps 10 give
            // 90 / 10 = 9.
            int step = Math.round(this.arcAngle / this.steps);
            // a non-positive increment would never leave the loop
            step = Math.max(1, step);
            
            for (int angle = this.startAngle; angle < this.startAngle + this.arcAngle; angle += step) {
                drawSegmentLine(g, (EllipseSpot) parent.getSpots().get(0), angle);
            }
        }
        
        // The closing line at start + arc is always drawn, even when the loop stops short of it.
        drawSegmentLine(g, (EllipseSpot) parent.getSpots().get(0), this.startAngle + this.arcAngle);
    }

    /**
     * Draws a line from the spot's origin to the perimeter of the ellipse
     * at the given angle.
     * 
     * @param g graphic instance
     * @param spot the ellipse to draw upon
     * @param angle the current angle to draw the line at
     */
    private void drawSegmentLine(Graphics2D g, EllipseSpot spot, int angle) {
        double length = 0;
        double r1 = spot.getWidth() / 2;
        double r2 = spot.getHeight() / 2;
        
        // Scaling the direction by 1/r and then by r/length puts the end point where (x/r1)² +
        // (y/r2)² = 1, on the ellipse outline.
        double x = Math.sin(-angle * Math.PI / 180) / r1;
        double y = Math.cos(-angle * Math.PI / 180) / r2;
        
        int originX = Math.round(spot.getX());
        int originY = Math.round(spot.getY());
        
        length = Math.sqrt(x * x + y * y);
        
        x *= r1 / length;
        y *= r2 / length;
        
        g.drawLine(originX, originY, 
                (int) Math.round(x) + originX,
                (int) Math.round(y) + originY);
    }

}

/*
 * Draws one axis of a plot onto a Graphics2D, either horizontal or vertical, with its line, its
 * name and its scale ticks. The public draw call first has the shared Scale compute its factors
 * from the plot size. It then dispatches by type to the axis-line drawing here and to the subclass
 * hooks that place and label the ticks. Subclasses get tick offsets from their
 * compute...ScalePositions hooks and draw them through the protected tick helpers, which all
 * measure from the baseline at plotHeight minus the gaps above and below. A Gap must be set before
 * drawing or before changing its sides, since every drawing method reads it.
 */
package weka.gui.visualize.outlier.plotter.axis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;

public abstract class Axis
{
    //static instances
    public static enum AxisType { horizontal, vertical };
    
    //instance vars
    protected String _name = null;
    /**
     * Chooses both the default name and which drawing branch draw takes.
     */
    protected AxisType _type = null;
    protected Color _color = Color.black;
    /**
     * Stroke width for the axis line; 0 gives BasicStroke's thinnest line the device can draw.
     */
    protected int _width = 0;
    /**
     * Margins around the plot area in pixels; the no-gap constructor leaves this null, so setGap
     * is needed before draw.
     */
    protected Gap _gap = null;
    /**
     * Draw recomputes this Scale on each call, and the subclasses read its pixels-per-unit factors
     * and maxima.
     */
    protected Scale _scale = null;
    
    
    //Constructors
    //-- no name
    public Axis(AxisType type, Gap gap, Scale scale)
    {
        // Delegates with a null name, so the name defaults from the type.
        this(type, gap, null, scale);
    }
    
    
    //-- no gap
    public Axis(AxisType type, String name, Scale scale)
    {
        this(type, null, name, scale);
    }
    
    
    //-- full axis
    public Axis(AxisType type, Gap gap, String name, Scale scale)
    {
        this._type = type;
        
        //use the gap only if one was provided
        if(gap != null)
            this._gap = gap;
        
        //name the axis depending on set type if no name was provided
        if(name == null)
        {
            // Any type other than horizontal, including vertical, gets the Y-Axis name.
            if(this._type == AxisType.horizontal)
                this._name = "X-Axis";
            else
                this._name = "Y-Axis";
        }
        else
        {
            this._name = name;
        }
        
        this._scale = scale;
    }
    
    
    /**
     * The scale must be recomputed before the switch, because the subclass scale methods read the
     * factors it sets; the vertical branch needs only the height because its line and ticks run
     * along it.
     */
    public void draw(Graphics2D g, int plotWidth, int plotHeight)
    {
        //compute scale of axes
        this._scale.computeScale(plotWidth, plotHeight);
        
        switch(this._type)
        {
            case horizontal:
                this.drawHorizontalAxis(g, plotWidth, plotHeight);
                this.drawHorizontalAxisScale(g, plotWidth, plotHeight);
                break;
            case vertical:
                this.drawVerticalAxis(g, plotHeight);
                this.drawVerticalAxisScale(g, plotHeight);
                break;
        }
    }
    
    
    /**
     * The axis sits at y = plotHeight - below - above and runs from x 0 to plotWidth - right -
     * left; the name is centred on that length, 35 px below the line and under the captions at 20
     * px. For example, plotWidth 500 with gaps 50 and 50 and a 40 px name gives namePos (400 - 40)
     * / 2 = 180.
     */
    protected void drawHorizontalAxis(Graphics2D g, int plotWidth, int plotHeight)
    {
        //compute x-pos for axis name
        int namePos = (plotWidth - this._gap.getLeft() - this._gap.getRight() - g.getFontMetrics().stringWidth(this._name)) / 2;
        
        //draw axis
        g.setColor(this._color);
        // Colour and stroke stay set on g afterwards, so the ticks drawn next by the subclass
        // hooks use them too.
        g.setStroke(new BasicStroke(this._width));
        g.drawLine(0, plotHeight - this._gap.getBelow() - this._gap.getAbove(),
                   plotWidth - this._gap.getRight() - this._gap.getLeft(), plotHeight - this._gap.getBelow() - this._gap.getAbove());
        
        //draw axis name
        g.drawString(this._name, namePos, plotHeight - this._gap.getBelow() - this._gap.getAbove() + 35);
    }


    protected abstract void drawHorizontalAxisScale(Graphics2D g, int plotWidth, int plotHeight);
    
    
    /**
     * Returns pixel offsets from the axis start, one per tick, for the given count and step in
     * data units.
     */
    protected abstract int[] computeHorizontalScalePositions(int scaleStepCount, double scaleStepSize);
    
    
    /**
     * Draws a 5 px tick hanging down from the horizontal axis at the given x offset.
     */
    protected void drawHorizontalScaleLine(Graphics2D g, int position, int plotHeight)
    {
        g.drawLine(position, plotHeight - this._gap.getBelow() - this._gap.getAbove(),
                   position, plotHeight - this._gap.getBelow() - this._gap.getAbove() + 5);
    }
    
    
    protected void drawHorizontalScaleCaption(Graphics2D g, String value, int position, int captionOffset, int plotHeight)
    {
        // Centres the text on position plus captionOffset by subtracting half its rendered width.
        g.drawString(value, position + captionOffset - g.getFontMetrics().stringWidth(value) / 2, plotHeight - this._gap.getBelow() - this._gap.getAbove() + 20);
    }
    
    
    /**
     * namePos is the device y where the rotated name starts; with plotHeight 400, gaps 20 and 20
     * and a 60 px name it is (400 + 60) / 2 = 230, so text running upward spans 230 to 170,
     * centred at 200.
     */
    protected void drawVerticalAxis(Graphics2D g, int plotHeight)
    {
        //compute y-pos of axis name
        int namePos = (plotHeight + this._gap.getAbove() - this._gap.getBelow() + g.getFontMetrics().stringWidth(this._name)) / 2;
        
        //remember current transformation
        AffineTransform atOld = g.getTransform();
        
        //draw axis
        g.setColor(this._color);
        g.setStroke(new BasicStroke(this._width));
        // The line runs down from the origin to the same baseline the horizontal axis uses.
        g.drawLine(0, 0, 0, plotHeight - this._gap.getBelow() - this._gap.getAbove());
        
        //set graphics obj to rotated text
        g.setTransform(AffineTransform.getRotateInstance(Math.toRadians(270)));
        g.drawString(this._name, -(namePos), this._gap.getLeft() - 35);
        
        //restore previous transformation
        g.setTransform(atOld);
    }
    
    
    protected abstract void drawVerticalAxisScale(Graphics2D g, int plotHeight);
    
    
    protected abstract int[] computeVerticalScalePositions(int scaleStepCount, double scaleStepSize);
    
    
    /**
     * Position is an upward distance, so it is subtracted from the baseline; the tick extends 5 px
     * left and the caption starts 25 px left, lowered by a third of the font height to sit roughly
     * level with the tick.
     */
    protected void drawVerticalScaleObject(Graphics2D g, int position, String value, int plotHeight)
    {
        //draw scale object
        g.drawLine(0, plotHeight - this._gap.getBelow() - this._gap.getAbove() - position, -5, plotHeight - this._gap.getBelow() - this._gap.getAbove() - position);
        
        //draw value description
        g.drawString(value, -25, plotHeight - this._gap.getBelow() - this._gap.getAbove() - position + g.getFontMetrics().getHeight() / 3);
        
    }
    
    
    public void setColor(Color color)
    {
        this._color = color;
    }
    
    
    public void setWidth(int width)
    {
        this._width = width;
    }
    
    
    public void setGap(Gap gap)
    {
        this._gap = gap;
    }
    
    
    /**
     * These setters change the stored Gap in place, so a gap must already be set, and any other
     * holder of the same Gap object sees the change.
     */
    public void setGapLeft(int left)
    {
        this._gap.setLeft(left);
    }
    
    
    public void setGapRight(int right)
    {
        this._gap.setRight(right);
    }
    
    
    public void setGapAbove(int above)
    {
        this._gap.setAbove(above);
    }
    
    
    public void setGapBelow(int below)
    {
        this._gap.setBelow(below);
    }
}

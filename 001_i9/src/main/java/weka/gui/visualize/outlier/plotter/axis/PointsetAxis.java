/*
 * Axis variant for point plots where every tick on both axes is labelled with its value from 0,
 * the caption centred on the tick. A flag the caller sets before drawing decides whether the
 * horizontal step is kept whole, with whole-number captions, or left fractional. The vertical step
 * is a tenth of the rounded-up maximum, replaced by 1 when that is 0. Step choice, tick counting
 * and position computation follow the same route as in BarsetAxis.
 */
package weka.gui.visualize.outlier.plotter.axis;

import java.awt.Graphics2D;
import java.text.DecimalFormat;

import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;

public final class PointsetAxis extends Axis
{
    //flags
    private boolean _horizIntScaling = true;
    
    
    //Constructors
    //-- no name
    public PointsetAxis(AxisType type, Gap gap, Scale scale)
    {
        super(type, gap, scale);
    }
    
    
    //-- no gap
    public PointsetAxis(AxisType type, String name, Scale scale)
    {
        super(type, name, scale);
    }
    
    
    //-- full axis
    public PointsetAxis(AxisType type, Gap gap, String name, Scale scale)
    {
        super(type, gap, name, scale);
    }
    
    
    @Override
    protected void drawHorizontalAxisScale(Graphics2D g, int plotWidth, int plotHeight)
    {
        //compute size of x-axis scale steps
        double scaleStepSize = Math.ceil(this._scale.getXMax()) / 10;
        
        // XMax 4.3 gives ceil 5 and a step of 0.5; with integer scaling it floors to 0 and becomes
        // 1 below, so ticks read 0, 1, 2 instead of 0, 0.5, 1.
        if(this._horizIntScaling)
            scaleStepSize = Math.floor(scaleStepSize);
        
        //make sure, that scalestepsize is 1 if it's estimation is 0
        if(scaleStepSize == 0)
            scaleStepSize = 1;
        
        //compute number of scale steps
        int realScaleStepSize = (int)Math.floor(scaleStepSize * this._scale.getX());
        // Drawable width over the step in whole pixels, plus one for the tick at 0; a step under
        // one pixel makes realScaleStepSize 0 and this integer division throws
        // ArithmeticException.
        int scaleStepCount = Math.round((plotWidth - this._gap.getLeft() - this._gap.getRight()) / realScaleStepSize) + 1;
        
        //compute scale positions
        int[] scalePositions = this.computeHorizontalScalePositions(scaleStepCount, scaleStepSize);
        
        //draw scale-step-objects
        double value = 0;
        for(int i = 0; i < scalePositions.length; i++)
        {
            // Positions past the drawable width are skipped, but value still advances, so later
            // captions stay matched to their positions.
            if(scalePositions[i] <= plotWidth - this._gap.getLeft() - this._gap.getRight())
            {
                //draw scale step object
                DecimalFormat formatter = new DecimalFormat("#.#");
                // Whole-number captions match the floored step; the caption offset of 0 below
                // centres each caption on its tick.
                if(this._horizIntScaling)
                    formatter = new DecimalFormat("#");
                
                //draw scale step line
                this.drawHorizontalScaleLine(g, scalePositions[i], plotHeight);
                
                //draw value description
                this.drawHorizontalScaleCaption(g, formatter.format(value), scalePositions[i], 0, plotHeight);
            }
            
            value+= scaleStepSize;
        }
    }
    
    
    @Override
    protected int[] computeHorizontalScalePositions(int scaleStepCount, double scaleStepSize)
    {
        //compute scale positions
        int[] scalePositions = new int[scaleStepCount];
        // Offsets start at 0, and each later one is the running step total times the X factor,
        // rounded to a pixel.
        scalePositions[0] = 0;
        
        double j = scaleStepSize;
        for(int i = 1; i < scalePositions.length; i++, j+=scaleStepSize)
            scalePositions[i] = (int) Math.round(j * this._scale.getX());
        
        return scalePositions;
    }


    @Override
    protected void drawVerticalAxisScale(Graphics2D g, int plotHeight)
    {
        //compute size of y-axis scale steps
        double scaleStepSize = Math.ceil(this._scale.getYMax()) / 10;
        
        //make sure, that scalestepsize is 1 if it's estimation is 0
        if(scaleStepSize == 0)
            scaleStepSize = 1;
        
        //compute number of scale steps
        int scaleStepCount = (int)Math.ceil((plotHeight - this._gap.getBelow() - this._gap.getAbove()) / (scaleStepSize * this._scale.getY())) + 1;
        
        //compute scale positions
        int[] scalePositions = this.computeVerticalScalePositions(scaleStepCount, scaleStepSize);
        
        //draw scale-step-objects
        double value = 0;
        // With YMax 7.3, step 0.8 and Scale Y of 50 px per unit, a 360 px drawable height gives
        // ceil(360 / 40) + 1 = 10 ticks labelled 0 to 7.2.
        for(int i = 0; i < scalePositions.length; i++)
        {
            if(scalePositions[i] <= plotHeight - this._gap.getBelow() - this._gap.getAbove())
            {
                //draw scale step object
                DecimalFormat formatter = new DecimalFormat("#.#");
                
                // Vertical captions keep at most one decimal whatever the horizontal flag says.
                this.drawVerticalScaleObject(g, scalePositions[i], formatter.format(value), plotHeight);
            }
            
            value+= scaleStepSize;
        }
    }
    
    
    @Override
    protected int[] computeVerticalScalePositions(int scaleStepCount, double scaleStepSize)
    {
        //compute scale positions
        int[] scalePositions = new int[scaleStepCount];
        // Offsets are upward distances from the baseline, which drawVerticalScaleObject subtracts.
        scalePositions[0] = 0;
        
        double j = scaleStepSize;
        for(int i = 1; i < scalePositions.length; i++, j+=scaleStepSize)
            scalePositions[i] = (int) Math.round(j * this._scale.getY());
        
        return scalePositions;
    }
    
    
    /**
     * Takes effect on the next draw, since the flag is read each time the horizontal scale is
     * drawn.
     */
    public void setHorizIntScale(boolean val)
    {
        this._horizIntScaling = val;
    }
}

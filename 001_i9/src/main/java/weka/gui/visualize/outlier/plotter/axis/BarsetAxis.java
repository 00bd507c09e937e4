/*
 * Axis variant whose horizontal scale labels each interval between ticks with a count starting at
 * 1, centred in that interval, while the vertical scale labels each tick with its value from 0.
 * Each scale method picks a step in data units from the Scale maximum. It converts that step to
 * pixels with the Scale factor to count the ticks that fit between the gaps, gets their offsets
 * from the matching compute method and draws only those inside the plot.
 */
package weka.gui.visualize.outlier.plotter.axis;

import java.awt.Graphics2D;
import java.text.DecimalFormat;

import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;

public final class BarsetAxis extends Axis
{
    //Constructors
    //-- no name
    public BarsetAxis(AxisType type, Gap gap, Scale scale)
    {
        super(type, gap, scale);
    }
    
    
    //-- no gap
    public BarsetAxis(AxisType type, String name, Scale scale)
    {
        super(type, name, scale);
    }
    
    
    //-- full axis
    public BarsetAxis(AxisType type, Gap gap, String name, Scale scale)
    {
        super(type, gap, name, scale);
    }
    
    
    @Override
    protected void drawHorizontalAxisScale(Graphics2D g, int plotWidth, int plotHeight)
    {
        //compute size of x-axis scale steps
        double scaleStepSize = Math.floor(Math.ceil(this._scale.getXMax()) / 10);
        
        //make sure, that scalestepsize is 1 if it's estimation is 0
        if(scaleStepSize == 0)
            scaleStepSize = 1;
        
        //compute number of scale steps
        int realScaleStepSize = (int) Math.floor(scaleStepSize * this._scale.getX());
        // With step 3 and Scale X of 10 px per unit a step is 30 px; a drawable width of 500 - 50
        // - 50 = 400 gives 400 / 30 = 13 by integer division, so Math.round leaves it and 14
        // positions result. The step must be at least one pixel, since realScaleStepSize 0 makes
        // this integer division throw ArithmeticException.
        int scaleStepCount = Math.round((plotWidth - this._gap.getLeft() - this._gap.getRight()) / realScaleStepSize) + 1;
        
        //compute scale positions
        int[] scalePositions = this.computeHorizontalScalePositions(scaleStepCount, scaleStepSize);
        
        //draw scale-step-objects
        int value = 1;
        for(int i = 0; i < scalePositions.length; i++)
        {
            // Ticks past the drawable width are skipped; in the example, positions 0 to 390 all
            // fit.
            if(scalePositions[i] <= plotWidth - this._gap.getLeft() - this._gap.getRight())
            {
                //draw scale step line
                this.drawHorizontalScaleLine(g, scalePositions[i], plotHeight);
                
                //draw value description
                this.drawHorizontalScaleCaption(g, Integer.toString(value), scalePositions[i], (int)Math.ceil(realScaleStepSize / 2.0), plotHeight);
            }
            // Compound assignment narrows the sum back to int; the step is whole here, so labels
            // run 1, 4, 7 for a step of 3, advancing for skipped ticks too.
            value+= scaleStepSize;
        }
    }
    
    
    @Override
    protected int[] computeHorizontalScalePositions(int scaleStepCount, double scaleStepSize)
    {
        //compute scale positions
        int[] scalePositions = new int[scaleStepCount];
        // The first tick is at the origin; each later one is the running step total times the X
        // factor, rounded, so pixel rounding does not accumulate from tick to tick.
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
        
        //compute number of scale steps
        int scaleStepCount = (int)Math.ceil((plotHeight - this._gap.getBelow() - this._gap.getAbove()) / (scaleStepSize * this._scale.getY())) + 1;
        
        //compute scale positions
        int[] scalePositions = this.computeVerticalScalePositions(scaleStepCount, scaleStepSize);
        
        //draw scale-step-objects
        double value = 0;
        // With step 0.8 and Scale Y of 50 px per unit a tick is 40 px apart; 400 minus gaps 20 and
        // 20 leaves 360, giving ceil(9) + 1 = 10 ticks labelled 0 to 7.2.
        for(int i = 0; i < scalePositions.length; i++)
        {
            if(scalePositions[i] <= plotHeight - this._gap.getBelow() - this._gap.getAbove())
            {
                //draw scale step object
                DecimalFormat formatter = new DecimalFormat("#.#");
                
                // Formats to at most one decimal, so an accumulated sum such as 2.4000000000000004
                // prints as 2.4.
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
}

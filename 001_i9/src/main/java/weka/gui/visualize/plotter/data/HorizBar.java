/*
 * Draws a horizontal bar that runs along the x axis from its x value to its height value and is a
 * little less than one y unit thick. updateObjectSpots turns these data values into pixel bounds
 * for the first spot, which draw then outlines and fills in the bar color. drawInnerTitle writes
 * the title across a row of bars one letter at a time. It picks white or black for each letter by
 * how much bar lies under it, so it reads spot positions and must run after those spots are laid
 * out.
 */
package weka.gui.visualize.plotter.data;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;

import weka.gui.visualize.plotter.data.spots.AbstractSpot;
import weka.gui.visualize.plotter.data.spots.RectangleSpot;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;
import weka.gui.visualize.plotter.tooltips.AbstractTooltip;

public class HorizBar extends AbstractBar {
    
    private String    innerTitle = null;
    
    public HorizBar(double x, double y, int height) {
        super(x, y, height);
    }
    
    public HorizBar(double x, double y, double height, Color color) {
        super(x, y, height, color);
    }

    public String getInnerTitle() {
        return this.innerTitle;
    }

    public void setInnerTitle(String title) {
        this.innerTitle = title;
    }
    
    @Override
    public void draw(Graphics2D graphics, Scale scale, Gap gap) {
        graphics.setColor(this.color);
        this.spots.get(0).draw(graphics);
        this.spots.get(0).fill(graphics);
    }
    
    /**
     * The title must be set before this is called. Letters start at pixel x 0 and advance by their
     * width in the bold font, with the baseline 5 pixels below this bar's vertical middle. The old
     * font is restored at the end, but the color stays at the last one chosen.
     */
    public void drawInnerTitle(Graphics2D graphics, List<HorizBar> barsRow) {
        char[] chars = new char[this.innerTitle.length()];
        int x = 0;
        Font oldFont = graphics.getFont();
        Font boldFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
        RectangleSpot spot = (RectangleSpot) this.spots.get(0);
        
        this.innerTitle.getChars(0, this.innerTitle.length(), chars, 0);
        graphics.setFont(boldFont);
        
        for (char c : chars) {
            String s = String.valueOf(c);
            // For example, a letter 10 pixels wide with 6 of its columns over some bar scores 0.6
            // and is drawn in white.
            if (computeVisVal(graphics, barsRow, x, s) >= 0.6) {
                graphics.setColor(Color.WHITE);
            } else {
                graphics.setColor(Color.BLACK);
            }
            graphics.drawString(s, x, spot.getY() + (spot.getHeight()/2) + 5);
            x += graphics.getFontMetrics().stringWidth(s);
        }
        
        graphics.setFont(oldFont);
    }
    
    // Fraction of the pixel columns under the string that are covered by a bar of the row.
    private double computeVisVal(Graphics2D graphics, List<HorizBar> barsRow, int x, String s) {
        double val = 0;
        for (int i = x; i < x+graphics.getFontMetrics().stringWidth(s); i++) {
            if (posContained(i, barsRow)) {
                val += 1.0;
            }
        }
        // A zero-width letter gives 0.0 divided by 0, which is NaN; NaN fails the 0.6 test, so the
        // letter is drawn black.
        return val/graphics.getFontMetrics().stringWidth(s);
    }
    
    private boolean posContained(int pos, List<HorizBar> barsRow) {
        for (HorizBar bar : barsRow) {
            RectangleSpot spot = (RectangleSpot) bar.getSpots().get(0);
            // Both edges of a bar count as inside, and the first bar that covers pos ends the
            // search.
            if ((pos >= spot.getX()) && (pos <= spot.getX()+spot.getWidth())) {
              return true;  
            }
        }
        return false;
    }
    
    @Override
    protected void updateObjectSpots(Scale scale, Gap gap, AbstractSpot spot, AbstractTooltip tip, int spotIndex) {
        // The thickness is one y unit in pixels less 5, which leaves a gap between rows.
        this.width = (int) Math.ceil(scale.getY()) - 5;
        
        // Screen y grows downward, so the top edge is the plot height minus both gaps, the scaled
        // y and the thickness. The width treats height as the end x: x 2, height 5 and x scale 10
        // give a left edge of 20 and a width of 30.
        spot.setBounds(
                (int) Math.round(this.x * scale.getX()), 
                scale.getHeight() - gap.getAbove() - gap.getBelow() - (int) Math.round(this.y * scale.getY()) - this.width, 
                (int) Math.round(this.height * scale.getX()) - (int) Math.round(this.x * scale.getX()), 
                this.width);
        if (tip != null) {
            // Clearing first leaves at most this single tooltip.
            this.tooltips.clear();
            this.tooltips.put(spot, tip);
        }
    }
}

package weka.gui.visualize.plotter.extensions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.MouseInputListener;

import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.plotter.IPlotterFactory;
import weka.gui.visualize.plotter.Plot;
import weka.gui.visualize.plotter.data.AbstractDataset;
import weka.gui.visualize.plotter.data.spots.AbstractSpot;

/**
 * Marks the spots the user clicks. A click toggles every spot of the plot under the mouse; the
 * marked spots are outlined in red and reported to the factory after each click.
 */
public class SpotHighlighter extends AbstractPlotExtension implements MouseInputListener {
	private final IPlotterFactory factory;
	private final Plot plot;
	private final List<AbstractSpot> highlighted = new ArrayList<AbstractSpot>();
	private Component component;

	public SpotHighlighter(IPlotterFactory factory, Plot plot) {
		this.factory = factory;
		this.plot = plot;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Unmarks all spots.
	 */
	public void resetHighlighting() {
		highlighted.clear();
		if (component != null) {
			component.repaint();
		}
	}

	@Override
	public void draw(Graphics2D g, int plotWidth, int plotHeight) {
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(3));
		for (AbstractSpot spot : highlighted) {
			spot.draw(g);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The plot draws from the top left corner of its first dataset's gap.
		Gap gap = plot.getDataset(0).getGap();
		int x = e.getX() - gap.getLeft();
		int y = e.getY() - gap.getAbove();
		for (AbstractDataset set : plot.getDatasets()) {
			for (AbstractSpot spot : set.getSpots()) {
				if (spot.contains(x, y) && !highlighted.remove(spot)) {
					highlighted.add(spot);
				}
			}
		}
		component = e.getComponent();
		component.repaint();
		factory.alertHighlighting(this, plot, new ArrayList<AbstractSpot>(highlighted));
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}
}

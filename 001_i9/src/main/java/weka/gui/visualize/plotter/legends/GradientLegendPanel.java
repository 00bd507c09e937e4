package weka.gui.visualize.plotter.legends;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Colour bar of a gradient: the colours side by side from left to right, labelled with the value
 * of the first colour (min) on the left and of the last (max) on the right.
 */
public class GradientLegendPanel extends JPanel {
	private static final long serialVersionUID = 2207421707146412522L;

	private final Color[] gradient;
	private final int min;
	private final int max;

	public GradientLegendPanel(Color[] gradient, int min, int max) {
		this.gradient = gradient;
		this.min = min;
		this.max = max;
		setPreferredSize(new Dimension(300, 30));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		String minText = String.valueOf(min);
		String maxText = String.valueOf(max);
		int left = g.getFontMetrics().stringWidth(minText) + 10;
		int barWidth = getWidth() - left - g.getFontMetrics().stringWidth(maxText) - 10;
		int y = (getHeight() + g.getFontMetrics().getAscent()) / 2;
		for (int i = 0; i < gradient.length; i++) {
			// Each colour gets an equal share; the rounded ends leave no gap between neighbours.
			int x1 = left + i * barWidth / gradient.length;
			int x2 = left + (i + 1) * barWidth / gradient.length;
			g.setColor(gradient[i]);
			g.fillRect(x1, 0, x2 - x1, getHeight());
		}
		g.setColor(getForeground());
		g.drawString(minText, 5, y);
		g.drawString(maxText, left + barWidth + 5, y);
	}
}

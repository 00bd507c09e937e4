package weka.gui.visualize.outlier.gui.outlierranking.descriptive;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import weka.gui.visualize.outlier.plotter.PointsetPlot;
import weka.gui.visualize.outlier.plotter.tools.ImageExporter;

/**
 * Panel that draws density graphics.
 */

public final class DensityPlotPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Reference to the plot that is drawn.
	 */
	private PointsetPlot _plot = null;

	/**
	 * Creates a new DensityPlotPanel.
	 * 
	 * @param plot
	 *            the paintable object containing data to plot.
	 */
	public DensityPlotPanel(PointsetPlot plot, int width, int height) {
		JMenuItem jmiSaveImg = new JMenuItem("Save plot as img");
		JPopupMenu jpmPlotPopup = new JPopupMenu();
		_plot = plot;

		this.preparePopupMenu(jpmPlotPopup, jmiSaveImg);
		this.addPanelML(this, jpmPlotPopup);

		this.setPreferredSize(new Dimension(width, height));
		this.setBackground(Color.white);
	}

	private void preparePopupMenu(JPopupMenu jpmPlotPopup, JMenuItem jmiSaveImg) {
		this.addActionSaveImg(jmiSaveImg);
		jpmPlotPopup.add(jmiSaveImg);
	}

	private void addActionSaveImg(final JMenuItem jmiSaveImg) {
		final JPanel panel = this;
		jmiSaveImg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A failed save is printed and reported to the user in a message dialog; a
					// cancelled dialog gives null and saves nothing.
					String file = ImageExporter.openSaveDialog(panel);
					if (file != null)
						ImageExporter.saveImage(new File(file), panel);
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(panel, "Could not save the plot image: " + e1.getMessage(),
							"Save plot", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	private void addPanelML(final JPanel panel, final JPopupMenu menu) {
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Opens the menu on any click that is not a plain left click: right or middle
				// button, or a left click with Alt held.
				if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
						|| e.isAltDown()) {
					menu.show(panel, e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Updates the values of the DensityPlotPanel to those of the given plot.
	 * 
	 * @param plot
	 *            the plot containing values.
	 */
	public void update(PointsetPlot plot) {
		// Only swaps the plot reference; nothing is repainted here, so the caller must trigger a
		// repaint.
		_plot = plot;
	}

	/**
	 * Paints the plot.
	 */
	public void paint(Graphics g) {
		// Paints only the component body, which fills it with the white background set in the
		// constructor, then draws the plot over it.
		super.paintComponent(g);
		// paint plot
		_plot.draw(g, this.getWidth(), this.getHeight(), -1);
	}
}

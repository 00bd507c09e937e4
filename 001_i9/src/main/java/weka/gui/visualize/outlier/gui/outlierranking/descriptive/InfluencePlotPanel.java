package weka.gui.visualize.outlier.gui.outlierranking.descriptive;

import i9.subspace.subrank.tools.DescriptiveRankingObject;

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
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import weka.gui.visualize.outlier.plotter.BarsetPlot;
import weka.gui.visualize.outlier.plotter.tools.ImageExporter;

/**
 * Panel that draws influence graphics.
 */
public final class InfluencePlotPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Reference to the plot that is drawn.
	 */
	private BarsetPlot _plot = null;

	/**
	 * Creates a new plotPanel.
	 * 
	 * @param plot
	 *            the paintable object containing data to plot.
	 */
	public InfluencePlotPanel(BarsetPlot plot, int width, int height) {
		JMenuItem jmiSaveImg = new JMenuItem("Save plot as img");
		JPopupMenu jpmPlotPopup = new JPopupMenu();
		this._plot = plot;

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
					// A failed save is printed and reported to the user in a message dialog.
					String file = ImageExporter.openSaveDialog(panel);
					// null when the dialog is cancelled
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
	 * Updates the values of the Plot to those of the given DescriptiveRankingObject.
	 * 
	 * @param rankingObj
	 *            the DescriptiveRankingObject.
	 * @param dims
	 *            the number of dimensions to plot.
	 */
	public void update(DescriptiveRankingObject rankingObj, int dims) {
		// Only changes the plot data; no repaint happens here. InfluenceFrame repaints the
		// container after calling this.
		this._plot.update(rankingObj, dims);
	}
	
	/**
	 * Updates the values of the InfluencePlotPanel to those of the given weights.
	 * @param subspaceWeights the weights.
	 */
	public void update(double[] subspaceWeights){
		// Only changes the plot data; the caller repaints.
		this._plot.update(subspaceWeights);
	}
	
	/**
	 * InfluenceFrame passes null here when Show density is unchecked, then repaints.
	 */
	public void drawMarkings(List<Integer> barIDs){
		this._plot.drawMarkings(barIDs);
	}

	/**
	 * Paints the plot.
	 */
	@Override
	public void paint(Graphics g) {
		// Paints only the component body, which clears it to the white background, then draws the
		// bars on top.
		super.paintComponent(g);
		// paint plot
		this._plot.draw(g, this.getWidth(), this.getHeight());
	}
	
	public double[] getValues(){
		// Returns the values of the barset currently held by the plot, which reflect the last
		// update.
		return this._plot.getBarset().getValues();
	}
}

package weka.gui.visualize.outlier.gui.outlierranking.digits;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import weka.gui.visualize.outlier.gui.outlierranking.FrameManager;
import weka.gui.visualize.outlier.gui.outlierranking.descriptive.DensityFrameManager;
import weka.gui.visualize.outlier.plotter.outlierranking.DigitPlot;

/**
 * Shows the selected object as a pen digit: its (x,y) value pairs drawn by
 * {@link DigitPlot}.
 */
public final class DigitPlotFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	private boolean _densityFrameIsParent = false;

	private int _frameManagerID = -1;

	private DigitPlot _plot = null;

	public DigitPlotFrame(int frameManagerID, double[] feature, boolean[] subspace) {
		_frameManagerID = frameManagerID;
		_plot = new DigitPlot(feature, subspace);
		setTitle("Digit");
		// Closing goes through the owning manager, like DataFrame.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (_densityFrameIsParent)
					DensityFrameManager.getInstance(_frameManagerID).disposeDensityFrame(DensityFrameManager.DensityFrames.digitFrame);
				else
					FrameManager.getInstance(_frameManagerID).disposeRankingFrame(FrameManager.RankingFrames.digitFrame);
			}
		});

		JPanel panel = new JPanel() {
			private static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// DigitPlot draws values 0..100 into the size given, shifted by 10 pixels.
				_plot.draw(g, getWidth() - 20, getHeight() - 20);
			}
		};
		panel.setBackground(Color.white);
		panel.setPreferredSize(new Dimension(220, 220));
		setContentPane(panel);
		pack();
	}

	public void update(double[] feature) {
		_plot.setFeature(feature);
		repaint();
	}

	/**
	 * Shades the boxes of the dimension pairs by their weights; null clears
	 * the shading.
	 */
	public void highlightDims(double[] weights) {
		_plot.setWeights(weights);
		repaint();
	}

	/**
	 * Called by the manager when ids shift after another manager is removed.
	 */
	public void setFrameManagerID(int frameManagerID) {
		_frameManagerID = frameManagerID;
	}

	public void setDensityFrameIsParent(boolean val) {
		_densityFrameIsParent = val;
	}
}

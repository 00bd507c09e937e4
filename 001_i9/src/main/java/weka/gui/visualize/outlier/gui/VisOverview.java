package weka.gui.visualize.outlier.gui;

import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;

import weka.gui.visualize.outlier.plotter.PointsetPlot;

/**
 * Base of the overview frames: one small panel per plot, side by side in a
 * horizontal scroll pane above the controls of the subclass. A subclass fills
 * _plots and then calls createRootPane(), which builds the panels through
 * createOverviewPanel.
 */
public abstract class VisOverview extends JFrame {
	private static final long serialVersionUID = 1L;

	/** Width and height of each overview panel in pixels. */
	private static final int PANEL_WIDTH = 200;

	protected ArrayList<String> _titles = null;
	protected ArrayList<PointsetPlot> _plots = new ArrayList<PointsetPlot>();
	/** The panels in the order of _plots, so a panel's index is its plot's index. */
	protected ArrayList<JPanel> _panels = new ArrayList<JPanel>();

	public VisOverview(String title, ArrayList<String> titles) {
		super(title);
		_titles = titles;
	}

	/**
	 * Creates the panel that shows one plot of the overview.
	 */
	protected abstract JPanel createOverviewPanel(PointsetPlot plot, int panelWidth);

	/**
	 * JFrame's constructor calls this before _plots is set and gets the plain
	 * root pane. A later call puts the overview panels of all plots at the top
	 * of the content pane.
	 */
	@Override
	protected JRootPane createRootPane() {
		if (_plots == null)
			return super.createRootPane();

		JPanel overview = new JPanel();
		overview.setLayout(new BoxLayout(overview, BoxLayout.X_AXIS));
		for (PointsetPlot plot : _plots) {
			JPanel panel = createOverviewPanel(plot, PANEL_WIDTH);
			_panels.add(panel);
			overview.add(panel);
		}
		getContentPane().add(new JScrollPane(overview, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), 0);
		return getRootPane();
	}
}

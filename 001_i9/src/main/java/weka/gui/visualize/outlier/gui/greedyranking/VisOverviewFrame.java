/*
 * Shows one small line plot per greedy ranking result and lets the user pick several of them for
 * one combined plot. The constructor keeps the titles, results and thresholds as three lists that
 * must share one index, and builds a plot for each result. A plain left click on a plot's panel
 * toggles that index in or out of a selection, kept in three more parallel lists in click order.
 * The "Show plot" action passes the selected lists to GreedyRankingVis. The button is enabled only
 * while something is selected.
 */
package weka.gui.visualize.outlier.gui.greedyranking;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import weka.gui.visualize.outlier.GreedyRankingVis;
import weka.gui.visualize.outlier.gui.VisOverview;
import weka.gui.visualize.outlier.gui.outlierranking.PlotPanel;
import weka.gui.visualize.outlier.plotter.PointsetPlot;
import weka.gui.visualize.outlier.plotter.data.Pointset;

public class VisOverviewFrame extends VisOverview {
	private static final long serialVersionUID = 1L;
	
	/**
	 * One ranking curve per overview plot, at the same index as its title in _titles and its
	 * thresholds in _thresholds.
	 */
	private ArrayList<double[]> _greedyResults = new ArrayList<double[]>();
	private ArrayList<LinkedList<Integer>> _thresholds = new ArrayList<LinkedList<Integer>>();
	
	//needed for visualization
	private ArrayList<String> _selectedTitles = new ArrayList<String>();
	/**
	 * The _selected lists hold the chosen entries in the order they were clicked, and each removal
	 * takes the same position from all three.
	 */
	private ArrayList<double[]> _selectedResults = new ArrayList<double[]>();
	private ArrayList<LinkedList<Integer>> _selectedThresholds = new ArrayList<LinkedList<Integer>>();
	/**
	 * Used as a set of selected panel indices: each key maps to itself.
	 */
	private HashMap<Integer, Integer> _selectedPanels = new HashMap<Integer, Integer>();
	
	public VisOverviewFrame(String title, ArrayList<String> titles, ArrayList<double[]> greedyResults, ArrayList<LinkedList<Integer>> thresholds) {
		super(title, titles);
		// Field initializers run after super(title, titles) returns, so the showPlot action
		// already exists here.
		JButton showPlot = new JButton(this.showPlot);
		Container container = getContentPane();
		_titles = titles;
		_greedyResults = greedyResults;
		_thresholds = thresholds;
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setLocationByPlatform(true);
		createOverviewPlots();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		showPlot.setAlignmentX(Component.CENTER_ALIGNMENT);
		container.add(showPlot);
		this.createRootPane();
		this.pack();
	}
	
	/**
	 * Walks the three lists in lockstep, driven by _greedyResults; a shorter titles or thresholds
	 * list makes next() throw NoSuchElementException.
	 */
	private void createOverviewPlots() {
		Iterator<String> titlesIt = _titles.iterator();
		Iterator<LinkedList<Integer>> thresholdsIt = _thresholds.iterator();
		Container overview = new Container();
		overview.setLayout(new BoxLayout(overview, BoxLayout.X_AXIS));
		
		for (Iterator<double[]> greedyIt = _greedyResults.iterator(); greedyIt.hasNext(); ) {
			addOverviewPlot(titlesIt.next(), greedyIt.next(), thresholdsIt.next());
		}
	}
	
	private void addOverviewPlot(String title, double[] result, LinkedList<Integer> threshold) {
		Pointset pointset = new Pointset(title, result, threshold);
		pointset.setDrawLines(true);
		// The x axis counts ranked objects and the y axis shows the ranking value.
		_plots.add(new PointsetPlot(pointset, "no. of ranked objects", "ranking value", false, true));
	}
	
	/**
	 * Wraps a square panelWidth by panelWidth plot. A blue border marks it as unselected, and
	 * clicks are caught on the wrapper, not on the plot.
	 */
	protected JPanel createOverviewPanel(PointsetPlot plot, int panelWidth) {
		PlotPanel plotPanel = new PlotPanel(plot, panelWidth, panelWidth);
		JPanel panel = new JPanel();
		panel.add(plotPanel);
		panel.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
		panel.addMouseListener(new PanelMouseAdapter());
		plotPanel.deactivatePopupMenu();
		return panel;
	}
	
	private class PanelMouseAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			// The modifiers must equal BUTTON1_MASK exactly, so a left click with Shift or Ctrl
			// held, or any other button, is ignored.
			if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
				Object source = e.getSource();
				if (source instanceof JPanel) {
					JPanel srcPanel = (JPanel) source;
					// The panel's position in _panels is taken as the index into _titles,
					// _greedyResults and _thresholds.
					int index = _panels.indexOf(source);					
					addPanelBehavior(srcPanel, index);
				}
			}
		}
		
		private void addPanelBehavior(JPanel srcPanel, int index) {
			// A second click on a selected panel turns it back to blue and drops it from all
			// selection lists; otherwise the border turns red and the entry is appended.
			if (_selectedPanels.containsKey(index)) {
				srcPanel.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
				// double[] has identity equals, so this finds that exact array object's position.
				int pos = _selectedResults.indexOf(_greedyResults.get(index));
				_selectedTitles.remove(pos);
				_selectedResults.remove(pos);
				_selectedThresholds.remove(pos);
				_selectedPanels.remove(index);
			}
			else {
				srcPanel.setBorder(BorderFactory.createLineBorder(Color.red, 2));
				_selectedTitles.add(_titles.get(index));
				_selectedResults.add(_greedyResults.get(index));
				_selectedThresholds.add(_thresholds.get(index));
				_selectedPanels.put(index, index);
			}
			
			if (_selectedPanels.size() > 0)
				showPlot.setEnabled(true);
			else showPlot.setEnabled(false);
		}
	}
	
	private final Action showPlot = new AbstractAction("Show plot") {

		private static final long serialVersionUID = 1L;
		{
			// The button starts disabled because nothing is selected when the frame opens.
			this.setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// At most 8 curves: with 9 or more selected, an error dialog is shown instead.
			if (_selectedResults.size() < 9)
				new GreedyRankingVis(_selectedTitles, _selectedResults, _selectedThresholds);
			else JOptionPane.showMessageDialog(null, "It's only possible to show 8 graphs in one plot.", "ERROR: Too many graphs selected!", JOptionPane.ERROR_MESSAGE);
		}
		
	};
	
	@Override
	public void pack() {
		super.pack();
		
		// Caps the width at five 215-pixel columns plus the side insets. With 8-pixel insets that
		// is 1075 + 16 = 1091. The height becomes the current height plus the top and bottom
		// insets.
		if (getWidth() > 5*215+getInsets().left+getInsets().right)
			setSize(new Dimension(5*215+getInsets().left+getInsets().right, getHeight()+getInsets().top+getInsets().bottom));	
	}
}

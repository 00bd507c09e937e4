/*
 * Shows a fixed-size window with one small plot per result, drawing that result's FPR values
 * against its TPR values, and a "Show plot" button below the plots. A left click on a panel
 * toggles its selection, and the border shows the state: blue when unselected, red when selected.
 * The selected titles and tools are kept in two parallel lists in click order. The button hands
 * those two lists to ROCVis. Titles, tools and panels are matched by position throughout.
 */
package weka.gui.visualize.outlier.gui.roc;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import weka.gui.visualize.outlier.ROCVis;
import weka.gui.visualize.outlier.gui.VisOverview;
import weka.gui.visualize.outlier.gui.outlierranking.PlotPanel;
import weka.gui.visualize.outlier.plotter.PointsetPlot;
import weka.gui.visualize.outlier.plotter.data.Pointset;
import weka.outlierquality.tools.MeasureTools;

public final class VisOverviewFrame extends VisOverview
{
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the results in the same order as the titles; a panel's index in _panels is reused as
	 * an index into this list.
	 */
	private ArrayList<MeasureTools> _tools = null;
	/**
	 * Used as a set of selected panel indices: key and value are both the index.
	 */
	private HashMap<Integer, Integer> _selectedPanels = new HashMap<Integer, Integer>();
	private ArrayList<String> _selectedTitles = new ArrayList<String>();
	private ArrayList<MeasureTools> _selectedTools = new ArrayList<MeasureTools>();

	
	/**
	 * Constructor.
	 */
	public VisOverviewFrame(String title, ArrayList<String> titles, ArrayList<MeasureTools> toolsList)
	{
		super(title, titles);
		
		// showPlot is an instance field initializer, so it has already run when the constructor
		// body starts and the button gets a non-null action.
		JButton showPlotButton = new JButton(showPlot);
		Container container = getContentPane();
		// Has to be assigned before createOverviewPlots, which iterates this list.
		_tools = toolsList;
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		setLocationByPlatform(true);
		createOverviewPlots();
		
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		showPlotButton.setAlignmentX(0.5f);
		container.add(showPlotButton);
		
		createRootPane();
		pack();
	}

	
	/**
	 * This method creates all overview plots from the results.
	 */
	private void createOverviewPlots()
	{
		Iterator<String> titlesIt = _titles.iterator();
		Iterator<MeasureTools> toolsIt = _tools.iterator();
		
		Container overview = new Container();
		overview.setLayout(new BoxLayout(overview, BoxLayout.X_AXIS));

		// The loop ends when the tools run out; titles must have at least as many entries, or
		// next() throws NoSuchElementException.
		while (toolsIt.hasNext())
			addOverviewPlot(titlesIt.next(), toolsIt.next());
	}
	

	/**
	 * With this method, a new overview plot is added as panel.
	 */
	private void addOverviewPlot(String title, MeasureTools tools)
	{
		Pointset pointset = new Pointset(title, tools.getFPRs(), tools.getTPRs());
		pointset.setDrawLines(true);
		// Empty axis names with drawAxis false and drawLegend true: the small plot has no axes,
		// and PointsetPlot narrows its default gap.
		_plots.add(new PointsetPlot(pointset, "", "", false, true));
	}


	private final Action showPlot = new AbstractAction("Show plot")
	{
		private static final long serialVersionUID = 1L;
		
		{
			// Starts disabled because nothing is selected yet; addPanelBehavior enables it with
			// the first selection.
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Up to eight selections open the combined view; nine or more show an error dialog
			// instead.
			if (_selectedTools.size()<9)
				new ROCVis(_selectedTitles, _selectedTools);
			else
				JOptionPane.showMessageDialog(null, "It's only possible to show 8 graphs in one plot.",
					"ERROR: Too many graphs selected!", JOptionPane.ERROR_MESSAGE);
		}
	};


	/**
	 * It creates a panel on the basis of the given plot.
	 */
	@Override
	protected JPanel createOverviewPanel(PointsetPlot plot, int panelWidth)
	{
		final PlotPanel plotPanel = new PlotPanel(plot, panelWidth, panelWidth);
		final JPanel panel = new JPanel();

		panel.add(plotPanel);
		panel.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
		// mouseClicked looks up the event source in _panels to find which result this panel
		// belongs to.
		panel.addMouseListener(new PanelMouseAdapter());

		plotPanel.deactivatePopupMenu();

		return panel;
	}


	private class PanelMouseAdapter extends MouseAdapter
	{
		/**
		 * Registers the {@link MouseEvent} from an overview panel.
		 */
		@Override
		public void mouseClicked(MouseEvent e)
		{
			// This is an exact comparison, so a left click with Shift, Ctrl or another modifier
			// held is ignored.
			if (e.getModifiers() == MouseEvent.BUTTON1_MASK)
			{				
				Object source = e.getSource();
				if (source instanceof JPanel)
				{
					JPanel srcPanel = (JPanel) source;
					int index = _panels.indexOf(source);
					addPanelBehavior(srcPanel, index);
				}
			}
		}

		/**
		 * Toggles the selection of the clicked panel and enables the plot
		 * action while at least one panel is selected.
		 */
		private void addPanelBehavior(JPanel srcPanel, int index)
		{					
			// If the panel is already selected, its blue border is restored and it is dropped from
			// all three selection collections.
			if (_selectedPanels.containsKey(index))
			{
				srcPanel.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
				// Removal is by the position of the tool, so both lists drop the same entry.
				int pos = _selectedTools.indexOf(_tools.get(index));
				_selectedTitles.remove(pos);
				_selectedTools.remove(pos);
				_selectedPanels.remove(index);
			}
				
			else
			{
				srcPanel.setBorder(BorderFactory.createLineBorder(Color.red, 2));
				_selectedTitles.add(_titles.get(index));
				_selectedTools.add(_tools.get(index));
				// Appending keeps the title and tool lists aligned in click order, which ROCVis
				// receives as is.
				_selectedPanels.put(index, index);
			}
			
			// The action stays enabled while at least one panel is selected.
			if (_selectedPanels.size()>0)
				showPlot.setEnabled(true);
			else
				showPlot.setEnabled(false);
		}
	}
}

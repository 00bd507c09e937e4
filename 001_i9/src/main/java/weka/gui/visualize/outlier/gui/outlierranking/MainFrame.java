/*
 * Builds the window that plots one or several outlier rankings and, when a single ranking's
 * pointset has its table enabled, adds a side panel with option checkboxes, that lookup table and
 * step buttons. Checkbox changes set the lookup table's show flags and close frames through the
 * FrameManager found by _frameManagerID, then re-fire the current selection so newly enabled
 * frames get filled. The step buttons move the table selection in a cycle, and each move triggers
 * the table's own selection listener. Closing the window is passed to the FrameManager, and
 * setFrameManagerID keeps both this frame and its table pointing at the same manager when ids
 * shift.
 */
package weka.gui.visualize.outlier.gui.outlierranking;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.subrank.tools.DescriptiveRankingObject;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.FrameManager.RankingFrames;
import weka.gui.visualize.outlier.plotter.PointsetPlot;
import weka.gui.visualize.outlier.plotter.data.Pointset;

@SuppressWarnings("serial")
public final class MainFrame extends JFrame implements ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until a constructor sets it; the close listener and itemStateChanged read it at
	 * call time, so a later setFrameManagerID takes effect there.
	 */
	private int _frameManagerID = -1;

	private PlotPanel _panel = null;
	private JScrollPane _scrollPane = null;

	/**
	 * The checkboxes exist only after createCheckBoxPanel; digits, influence and explanation boxes
	 * are created only when their option applies, so they may stay null, which the unselect
	 * methods check for.
	 */
	private JCheckBox _showData = null;
	private JCheckBox _showDigits = null;
	private JCheckBox _showInfluence = null;
	/**
	 * Set only by the single-ranking constructor; the multi-ranking constructor leaves it null,
	 * which setFrameManagerID checks for.
	 */
	private Pointset _pointset = null;
	private JCheckBox showExplanations = null;

	public MainFrame(int frameManagerID, String title, OutlierRanking ranking,
			Instances instances, final ExplanatorsStorage explanators) {

		boolean activateInfluencePlot = false;
		boolean activateExplanations = false;

		PointsetPlot plot = null;

		Container container = getContentPane();

		_frameManagerID = frameManagerID;

		// DO_NOTHING_ON_CLOSE lets the listener below pass closing to
		// FrameManager.disposeMainFrame instead of Swing hiding the window by itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				FrameManager.getInstance(_frameManagerID).disposeMainFrame();
			}
		});

		_pointset = new Pointset(title, ranking, instances, true,
				_frameManagerID, explanators);

		_pointset.setDrawLines(true);

		plot = new PointsetPlot(_pointset, "no. of ranked objects",
				"ranking value", true);

		// The plot gets 75% of the screen width minus 350 px for the table panel, e.g. a 1920 px
		// screen gives round(1440) - 350 = 1090 px wide and 400 px high.
		_panel = new PlotPanel(plot, ((int) Math.round(getToolkit()
				.getScreenSize().width *0.75) - 350), 400);

		setTitle("OutlierRanking-Plot of result: "+ title);
		setPreferredSize(new Dimension((int) Math.round(getToolkit()
				.getScreenSize().width * 0.75), 400));

		container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
		_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		container.add(_panel);

		// Reading get(0) needs a non-empty ranking; influence is offered when the first object is
		// a DescriptiveRankingObject or the ranking carries subspace weights.
		if (_pointset.isTableEnabled()) {
			activateInfluencePlot = ranking.get(0) instanceof DescriptiveRankingObject
					|| ranking.isSubspaceWeightsSet();
			// Explanations are offered only for a non-null storage that holds at least one
			// explanator.
			activateExplanations = explanators != null && !explanators.getExplanators().isEmpty();
			// The scroll pane must exist before addLookupTable, because createTablePanel sizes it.
			_scrollPane = new JScrollPane(_pointset.getLookupTable().getTable());

			// This must come before any selection, since LookupTable.setShowInfluence ignores the
			// flag while its influence ranking is null.
			if (activateInfluencePlot)
				_pointset.getLookupTable().setInfluenceRanking(ranking);
			
			addLookupTable(container, activateInfluencePlot, activateExplanations);
		}

		pack();
		// Puts the window at the bottom-left corner; pack runs first so getSize gives the real
		// height, e.g. screen height 1080 and height 400 give y = 680.
		setLocation(0, getToolkit().getScreenSize().height - getSize().height);
	}

	public MainFrame(int frameManagerID, ArrayList<String> titles,
			ArrayList<OutlierRanking> rankings, ArrayList<Instances> instances) {

		_frameManagerID = frameManagerID;

		ArrayList<Pointset> pointsets = null;
		PointsetPlot plot = null;
		PlotPanel panel = null;

		/* Create Pointset-objects */
		pointsets = createPointsets(titles, rankings, instances, frameManagerID);

		plot = new PointsetPlot(pointsets, "no. of ranked objects",
				"ranking value", true, true);

		panel = new PlotPanel(plot, ((int) Math.round(getToolkit()
				.getScreenSize().width * 0.75) - 350), 400);

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		setTitle(createTitle(titles));

		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				FrameManager.getInstance(_frameManagerID).disposeMainFrame();
			}
		});

		// In this mode the plot panel fills the whole content pane, and no lookup table,
		// checkboxes or step buttons are added.
		setContentPane(panel);

		setPreferredSize(new Dimension((int) Math.round(getToolkit()
				.getScreenSize().width * 0.75), 400));
		pack();
		setLocation(0, getToolkit().getScreenSize().height - getSize().height);
	}

	/**
	 * creates pointsets with set arguments
	 * 
	 * @param titles
	 *            title of each pointset
	 * @param rankings
	 *            ranking to be drawn
	 * @param instances
	 *            instances used for showing data etc
	 * @param frameManagerID
	 *            framemanager belonging to rankings and instances
	 * 
	 * @return arraylist of pointsets
	 */
	private ArrayList<Pointset> createPointsets(ArrayList<String> titles,
			ArrayList<OutlierRanking> rankings, ArrayList<Instances> instances,
			int frameManagerID) {

		Iterator<OutlierRanking> rankingsIt = null;
		Iterator<String> titlesIt = null;
		Iterator<Instances> instancesIt = null;
		Pointset set = null;
		ArrayList<Pointset> pointsets = new ArrayList<Pointset>();

		instancesIt = instances.iterator();
		titlesIt = titles.iterator();

		rankingsIt = rankings.iterator();

		// The loop runs once per ranking and advances titles and instances in step, so both lists
		// need at least as many entries as rankings or next() throws NoSuchElementException; each
		// set gets false and null where the single-ranking constructor passes true and the
		// explanators.
		while (rankingsIt.hasNext()) {

			set = new Pointset(titlesIt.next(), rankingsIt.next(), instancesIt
					.next(), false,
					frameManagerID, null);

			set.setDrawLines(true);

			pointsets.add(set);

		}

		return pointsets;
	}

	/**
	 * creates title of frame. title will be different depending on the number
	 * of arguments submitted in titles
	 * 
	 * @param titles
	 *            title of each pointset
	 * 
	 * @return generated title
	 */
	private String createTitle(ArrayList<String> titles) {

		String title = "OutlierRanking-Plot of ";

		// One title gives "OutlierRanking-Plot of result: a", two or more give "...multiple
		// results"; an empty list fails at get(0).
		if (titles.size() > 1) {
			title = title + "multiple results";
		} else
			title = title + "result: " + titles.get(0);

		return title;
	}

	/**
	 * adds lookup table to given container
	 * 
	 * @param container
	 *            container to add lookup table
	 * @param influence
	 *            adds influence widget to options
	 * @param explanation
	 *            adds explanation widget to options
	 */
	private void addLookupTable(Container container, boolean influence,
			boolean explanation) {

		JPanel tablePanel = null;
		JPanel checkBoxPanel = null;
		JPanel buttonPanel = null;

		checkBoxPanel = createCheckBoxPanel(influence, explanation);
		buttonPanel = createButtonPanel();
		tablePanel = createTablePanel(checkBoxPanel, buttonPanel);

		container.add(tablePanel);
	}

	/**
	 * @param influence
	 *            adds influence widget to options
	 * @param explanation
	 *            adds explanation widget to options
	 * 
	 * @return a jpanel containing jcheckboxes
	 */
	private JPanel createCheckBoxPanel(boolean influence, boolean explanation) {

		JPanel checkboxPanel = new JPanel();
		int rows = 1;

		if (_pointset.isPendigits())
			rows++;

		if (influence)
			rows++;

		if (explanation)
			rows++;

		// Two columns, so rows is half the box count rounded up: data, digits and influence make
		// 3, round(1.5f) = 2 rows; data alone makes round(0.5f) = 1.
		rows = Math.round(rows / 2f);
		GridLayout layout = new GridLayout(rows, 2);

		checkboxPanel.setLayout(layout);

		_showData = new JCheckBox("Show data");
		_showData.setEnabled(true);
		_showData.addItemListener(this);
		checkboxPanel.add(_showData);

		if (_pointset.isPendigits()) {
			_showDigits = new JCheckBox("Show digits");
			_showDigits.addItemListener(this);
			checkboxPanel.add(_showDigits);
		}

		if (influence) {
			_showInfluence = new JCheckBox("Show influence");
			_showInfluence.addItemListener(this);
			_showInfluence.setEnabled(true);
			checkboxPanel.add(_showInfluence);
		}

		if (explanation) {
			showExplanations = new JCheckBox("Show Explanation");
			showExplanations.setEnabled(true);
			showExplanations.addItemListener(this);
			checkboxPanel.add(showExplanations);
		}

		return checkboxPanel;
	}

	/**
	 * @return a jpanel containing buttons
	 */
	private JPanel createButtonPanel() {

		JPanel buttonPanel = new JPanel();

		JButton buttonForward = new JButton(stepForward);
		JButton buttonBackward = new JButton(stepBackward);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(buttonBackward);
		buttonPanel.add(buttonForward);

		return buttonPanel;
	}

	/**
	 * @param checkBoxPanel
	 *            panel with selectable checkboxes
	 * @param buttonPanel
	 *            panel with clickable buttons
	 * @return a panel containing check boxes, a scrollpane and buttons
	 */
	private JPanel createTablePanel(JPanel checkBoxPanel, JPanel buttonPanel) {

		JPanel tablePanel = new JPanel();

		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
		tablePanel.setPreferredSize(new Dimension(350, 450));

		// Caps the scroll pane's width at the table's preferred viewport width while keeping its
		// maximum height, so the vertical BoxLayout does not stretch it wider.
		_scrollPane.setMaximumSize(new Dimension(_pointset.getLookupTable()
				.getTable().getPreferredScrollableViewportSize().width,
				_scrollPane.getMaximumSize().height));

		tablePanel.add(checkBoxPanel);
		tablePanel.add(Box.createRigidArea(new Dimension(0, 2)));
		tablePanel.add(_scrollPane);
		tablePanel.add(Box.createRigidArea(new Dimension(0, 10)));
		tablePanel.add(buttonPanel);

		return tablePanel;
	}

	private final Action stepForward = new AbstractAction("Step forward") {

		{
			setEnabled(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JTable table = _pointset.getLookupTable().getTable();

			// Stepping forward starts at row 0 when nothing is selected and wraps from the last
			// row back to 0; setting the interval fires LookupTable's selection listener, which
			// updates the frames.
			if (table.getSelectedRowCount() == 0) {

				table.getSelectionModel().setSelectionInterval(0, 0);
			} else {

				int selectedRow = table.getSelectedRow();

				if (selectedRow == table.getRowCount() - 1) {
					table.getSelectionModel().setSelectionInterval(0, 0);
				} else {

					selectedRow += 1;

					table.getSelectionModel().setSelectionInterval(selectedRow,
							selectedRow);
				}
			}

			// Scrolls so the selected row's bottom edge meets the bottom of the view, e.g. row 9,
			// row height 16 and a visible height of 160 give (10 * 16) - 160 = 0.
			_scrollPane
					.getVerticalScrollBar()
					.setValue(
							((table.getSelectedRow() + 1) * table.getRowHeight())
									- _scrollPane.getVerticalScrollBar()
											.getVisibleRect().height);
		}

		private static final long serialVersionUID = 1L;
	};

	private final Action stepBackward = new AbstractAction("Step backward") {

		{
			setEnabled(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JTable table = _pointset.getLookupTable().getTable();
			int lastRow = table.getRowCount() - 1;

			// Stepping backward starts at the last row when nothing is selected and wraps from row
			// 0 to the last row.
			if (table.getSelectedRowCount() == 0) {

				table.getSelectionModel().setSelectionInterval(lastRow, lastRow);
			} else {

				int selectedRow = table.getSelectedRow();

				if (selectedRow == 0) {
					table.getSelectionModel().setSelectionInterval(lastRow,
							lastRow);
				} else {

					selectedRow -= 1;

					table.getSelectionModel().setSelectionInterval(selectedRow,
							selectedRow);
				}
			}

			// Scrolls so the selected row sits at the top, e.g. row 5 with row height 16 gives 80.
			_scrollPane.getVerticalScrollBar().setValue(
					table.getSelectedRow() * table.getRowHeight());
		}

		private static final long serialVersionUID = 1L;
	};

	@Override
	public void itemStateChanged(ItemEvent e) {

		Object source = e.getItemSelectable();
		boolean selected = e.getStateChange() == ItemEvent.SELECTED;

		// Each box sets its flag in the lookup table; unchecking also closes the matching frame at
		// once, because the table's listener closes frames only when the selection is cleared.
		if (source.equals(_showData)) {
			_pointset.getLookupTable().setShowData(selected);
			if (!selected) {
				FrameManager.getInstance(_frameManagerID).disposeRankingFrame(
						RankingFrames.dataFrame);
			}
		}

		if (source.equals(showExplanations)) {
			_pointset.getLookupTable().setShowExplantion(selected);
			if (!selected) {
				FrameManager.getInstance(_frameManagerID).disposeRankingFrame(
						RankingFrames.explanationFrame);
			}
		}

		if (source.equals(_showDigits)) {
			_pointset.getLookupTable().setShowDigits(selected);
			if (!selected) {
				FrameManager.getInstance(_frameManagerID).disposeRankingFrame(
						RankingFrames.digitFrame);
			}
		}

		if (source.equals(_showInfluence)) {

			_pointset.getLookupTable().setShowInfluence(selected);
			if (!selected) {
				FrameManager.getInstance(_frameManagerID).disposeRankingFrame(
						RankingFrames.influenceFrame);
			}
		}

		// On checking, the current selection is replayed so the newly enabled frame fills without
		// another click; fireSelectionEvent does nothing when no row is selected.
		if (selected)
			_pointset.getLookupTable().fireSelectionEvent();
	}

	

	/**
	 * setSelected(false) fires itemStateChanged as a deselect when the box was checked, which
	 * clears the table flag and disposes the frame.
	 */
	public void unselectShowExplanation() {
		if (showExplanations != null)
			showExplanations.setSelected(false);
	}
	
	public void unselectShowData() {
		if (_showData != null)
			_showData.setSelected(false);
	}

	public void unselectShowDigits() {
		if (_showDigits != null)
			_showDigits.setSelected(false);
	}

	public void unselectShowInfluence() {
		if (_showInfluence != null)
			_showInfluence.setSelected(false);
	}

	public void setFrameManagerID(int frameManagerID) {
		_frameManagerID = frameManagerID;
		// the lookup table reaches the manager by the same id
		if (_pointset != null && _pointset.getLookupTable() != null)
			_pointset.getLookupTable().setFrameManagerID(frameManagerID);
	}

	/**
	 * Called from the lookup table's listener when the selected object has no subspace weights;
	 * the box keeps its checked state, so activateInfluence can restore the flag from
	 * isSelected().
	 */
	public void deactivateInfluence() {
		_showInfluence.setEnabled(false);
		_pointset.getLookupTable().setShowInfluence(false);
	}

	public void activateInfluence() {
		_showInfluence.setEnabled(true);
		_pointset.getLookupTable().setShowInfluence(_showInfluence.isSelected());
	}

}

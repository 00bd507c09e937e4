package weka.gui.visualize.outlier.gui.outlierranking;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.subrank.tools.DescriptiveRankingObject;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import weka.core.Instance;
import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.FrameManager.RankingFrames;
import weka.gui.visualize.outlier.plotter.tools.Gap;
import weka.gui.visualize.outlier.plotter.tools.Scale;

@SuppressWarnings("serial")
public class LookupTable {

	/**
	 * reacts to selection changes in the table and updates the ranking frames.
	 * 
	 */
	@SuppressWarnings("serial")
	private class MarkingLSL implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Selection events fired while the user is still dragging are ignored, so the frames
			// are updated only once the selection has settled.
			if (e.getValueIsAdjusting() == false) {
				if (_table.getSelectedRowCount() > 0) {

					int selectedRow = _table.getSelectedRow();
					// Column 1 holds the object ID, used here as an index into the instances. The
					// table row index is also used directly into ranking and _influenceRanking, so
					// rows must stay in ranking order.
					Instance instance = _instances
							.instance((Integer) _table.getValueAt(selectedRow, 1));

					// Whether influence can be shown is decided per row by its subspace weights.
					// Descriptive (subrank) rankings skip this check.
					if (_influenceRanking != null && !_subrank) {
						if (_influenceRanking.get(selectedRow).getSubspaceWeights() == null) {
							FrameManager.getInstance(_frameManagerID)
									.deactivateInfluence();
						} else {
							FrameManager.getInstance(_frameManagerID)
									.activateInfluence();
						}
					}

					// Column 0 holds the ranking position, which drawMarking uses as the x
					// position of the marking line.
					_marking = (Integer) _table.getValueAt(selectedRow, 0);
					_draw = true;

					if (_showData)
						updateFrame(RankingFrames.dataFrame, instance);

					if (_showDigits)
						updateFrame(RankingFrames.digitFrame, instance);

					if (showExplanation)
						updateExplanationFrame(ranking.get(selectedRow),
								_instances, explanatorStorage, ranking);

					if (_showInfluence) {
						if (_subrank) {
							FrameManager
									.getInstance(_frameManagerID)
									.update((DescriptiveRankingObject) _influenceRanking
											.get(selectedRow), _instances);
						} else {

							FrameManager
									.getInstance(_frameManagerID)
									.update(_influenceRanking.get(selectedRow)
											.getSubspaceWeights());
						}
					}

					updateMainFrame();
				} else {

					// With an empty selection the marking is hidden. Only frames whose option is
					// switched off are disposed; frames whose option is still on stay open.
					_draw = false;

					if (!_showData)
						disposeFrame(RankingFrames.dataFrame);

					if (!_showDigits)
						disposeFrame(RankingFrames.digitFrame);

					if (!_showInfluence)
						disposeFrame(RankingFrames.influenceFrame);

					if (!showExplanation)
						disposeFrame(RankingFrames.explanationFrame);
				}
			}
		}
	}

	private static final long serialVersionUID = 1L;

	protected int _frameManagerID = -1;

	private Instances _instances = null;

	private OutlierRanking _influenceRanking = null;
	private OutlierRanking ranking = null;
	
	ExplanatorsStorage explanatorStorage = null;
	private JTable _table = null;
	private boolean _showData = false;
	private boolean _showDigits = false;
	private boolean _showInfluence = false;
	private boolean showExplanation = false;
	private int _marking = -1;
	private boolean _draw = false;

	private MarkingLSL _markingLSL = null;

	private boolean _subrank = false;

	/**
	 * creates a lookup table shown at the right side of the main frame.
	 * 
	 * @param instances
	 *            instances of the instances
	 * @param ranking
	 *            rankings to be shown
	 * @param frameManagerID
	 *            framemanager belonging to the ranking and instances
	 * @param explanators
	 *            explanators used to show explanations, may be null
	 */
	public LookupTable(Instances instances, OutlierRanking ranking,
			int frameManagerID, final ExplanatorsStorage explanators) {

		this.ranking = ranking;
		
		explanatorStorage = explanators;
		
		ListSelectionModel listSM = null;

		_frameManagerID = frameManagerID;

		_instances = instances;

		_table = new JTable() {

			private static final long serialVersionUID = 1L;

			// Each rendered cell can only widen its column, never shrink it, so columns grow to
			// their widest value seen so far. The tooltip shows the full cell text.
			public Component prepareRenderer(TableCellRenderer renderer,
					int rowIndex, int vColIndex) {
				Component c = super.prepareRenderer(renderer, rowIndex,
						vColIndex);
				if (c instanceof JComponent) {
					TableColumn tableColumn = getColumnModel().getColumn(
							vColIndex);

					JComponent jc = (JComponent) c;
					String value = getValueAt(rowIndex, vColIndex).toString();

					tableColumn.setPreferredWidth(Math.max(jc
							.getPreferredSize().width, tableColumn
							.getPreferredWidth()));
					jc.setToolTipText(value);

				}
				return c;
			}

			{
				TableCellRenderer renderer = getTableHeader()
						.getDefaultRenderer();
				TableColumnModel model = getColumnModel();

				for (int column = 0; column < getColumnCount(); column++) {
					int width = renderer.getTableCellRendererComponent(this,
							getModel().getColumnName(column), false, false, 0,
							column).getPreferredSize().width;
					model.getColumn(column).setPreferredWidth(width);
				}
			}
		};

		// The 350 px width matches the 350 px that MainFrame reserves beside the plot and the
		// width of its table panel.
		_table.setPreferredScrollableViewportSize(new Dimension(350, 400));

		_markingLSL = new LookupTable.MarkingLSL();

		listSM = _table.getSelectionModel();
		// Single selection is required because the listener reads only getSelectedRow.
		listSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listSM.addListSelectionListener(_markingLSL);
		_table.setSelectionModel(listSM);
		// The selection background also serves as the colour of the marking line in drawMarking,
		// so setMarkColor changes both.
		_table.setSelectionBackground(Color.red);

		/* Fill table */
		fillTable(ranking);
	}

	/**
	 * fills the table with data.
	 * 
	 * @param ranking
	 *            rankings to be shown in the table
	 */
	private void fillTable(OutlierRanking ranking) {
		DefaultTableModel model = null;

		// The column order (0 position, 1 object ID, 2 value) is relied on by MarkingLSL.
		model = new DefaultTableModel(new String[] { "Object-No.", "Object-ID",
				"Value" }, 0) {

			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int col) {
				return false;
			}

		};

		// Rows are added in the ranking's iteration order, which the row-index lookups in
		// MarkingLSL depend on.
		while (ranking.hasNext()) {
			RankingObject obj = ranking.next();

			model.addRow(new Object[] { obj.getRankingPosition(),
					obj.getObjectID(), obj.getRankingValue() });

		}

		_table.setModel(model);

	}

	/**
	 * shows the instance in the data or digit frame of this table's manager.
	 */
	protected void updateFrame(RankingFrames frame, Instance instance) {
		FrameManager.getInstance(_frameManagerID).update(frame, instance);
	}

	/**
	 * shows the explanation of the ranking object in the explanation frame.
	 */
	protected void updateExplanationFrame(RankingObject rankingObj,
			Instances instances, ExplanatorsStorage eS, OutlierRanking ranking) {
		FrameManager.getInstance(_frameManagerID).update(rankingObj,
				instances, eS, ranking);
	}

	/**
	 * repaints the frame that shows the table's plot.
	 */
	protected void updateMainFrame() {
		FrameManager.getInstance(_frameManagerID).updateMainFrame();
	}

	/**
	 * closes a frame of this table's manager.
	 */
	protected void disposeFrame(RankingFrames frame) {
		FrameManager.getInstance(_frameManagerID).disposeRankingFrame(frame);
	}

	/**
	 * fires an event to highlight the selected point.
	 */
	public void fireSelectionEvent() {
		// Re-sends the current selection as a settled event so that newly enabled frames are
		// filled without changing the selection. Does nothing when no row is selected.
		if (_table.getSelectedRowCount() > 0)
			_markingLSL.valueChanged(new ListSelectionEvent(_table, _table
					.getSelectedRow(), _table.getSelectedRow(), false));
	}

	/**
	 * clears the selection
	 */
	public void clearSelection() {
		_table.clearSelection();
	}

	/**
	 * draw selected point as a line
	 * 
	 * @param g
	 *            graphics object
	 * @param gap
	 *            gap to be considered (of outside plot panel)
	 * @param scale
	 *            scale to transform plot coordinates real coordinates
	 */
	public void drawMarking(Graphics2D g, Gap gap, Scale scale) {
		if (_draw)
			drawMarking(g, g.getClipBounds().height, gap, scale);
	}

	/**
	 * draw selected point as a line of the given height (less the gaps)
	 */
	public void drawMarking(Graphics2D g, int height, Gap gap, Scale scale) {

		if (_draw) {
			g.setColor(_table.getSelectionBackground());
			// The x position is the ranking position times the x scale, e.g. marking 5 with scale
			// 12.4 gives x = 62. The line runs from the top down to the clip height minus both
			// gaps.
			g.drawLine((int) Math.round(_marking * scale.getX()), 0, (int) Math
					.round(_marking * scale.getX()), (height - gap.getBelow()
					- gap.getAbove()));

		}

	}

	/**
	 * Called by the frame that shows this table when the ids of the managers
	 * shift.
	 */
	public void setFrameManagerID(int frameManagerID) {
		_frameManagerID = frameManagerID;
	}

	public JTable getTable() {
		return _table;
	}

	/**
	 * sets status to displaying data on the selected point
	 * @param data
	 */
	public void setShowData(boolean data) {
		_showData = data;
	}
	
	/**
	 * sets status to displaying explanation result on the selected point
	 * @param explanation
	 */
	public void setShowExplantion(boolean explanation) {
		// Ignored while no ranking is set, so the flag stays false.
		if (ranking != null)
			showExplanation = explanation;
	}
	/**
	 * sets status to displaying digits on the selected point
	 * @param digits
	 */
	public void setShowDigits(boolean digits) {
		_showDigits = digits;
	}

	/**
	 * sets status to displaying influence on the selected point (only by
	 * ranking results from subspace UOA-algorithms)
	 * @param influence
	 */
	public void setShowInfluence(boolean influence) {
		// Ignored until setInfluenceRanking has been called.
		if (_influenceRanking != null)
			_showInfluence = influence;
	}

	/**
	 * sets the marking color
	 * @param color
	 */
	public void setMarkColor(Color color) {
		_table.setSelectionBackground(color);
	}

	/**
	 * sets {@link OutlierRanking} to be shown and influence active
	 * @param ranking
	 */
	public void setInfluenceRanking(OutlierRanking ranking) {

		_influenceRanking = ranking;

		// The type of the first object decides the mode for the whole ranking. Once set, _subrank
		// is never reset to false.
		if (ranking.get(0) instanceof DescriptiveRankingObject)
			_subrank = true;
	}

}

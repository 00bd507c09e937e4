/*
 * Shows the attribute names and values of one Instance as a two-column table in a frame at the
 * bottom-right corner of the screen. Closing the window does not dispose it directly. Instead it
 * asks a manager, found by ID, to dispose it, either the DensityFrameManager or the FrameManager,
 * depending on which one opened it. update swaps in a new instance's values, and the ID setter
 * lets a manager renumber the frame after earlier managers are removed.
 */
package weka.gui.visualize.outlier.gui.outlierranking;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import weka.core.Instance;
import weka.gui.visualize.outlier.gui.outlierranking.descriptive.DensityFrameManager;

public final class DataFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Chooses which registry the close handler reports to; the default false means FrameManager.
	 */
	private boolean _densityFrameIsParent = false;
	
	/**
	 * Index into the chosen manager's registry; it can change after creation through
	 * setFrameManagerID.
	 */
	private int _frameManagerID = -1;
	
	private JTable _table = null;
	private Instance _instance = null;
	
	public DataFrame(int frameManagerID, Instance instance) {
		JScrollPane scrollPane = null;
		_frameManagerID = frameManagerID;
		// Closing is left to the manager, which disposes the frame and clears its own reference
		// and menu state.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (_densityFrameIsParent)
					DensityFrameManager.getInstance(_frameManagerID).disposeDensityFrame(DensityFrameManager.DensityFrames.dataFrame);
				else
					FrameManager.getInstance(_frameManagerID).disposeRankingFrame(FrameManager.RankingFrames.dataFrame);
			}
		});
		
		_instance = instance;
		
		_table = new JTable() {

			private static final long serialVersionUID = 1L;

			{
				TableCellRenderer renderer = getTableHeader().getDefaultRenderer();
				for(int i = 0; i < getColumnCount(); i++)
					getColumnModel().getColumn(i).setPreferredWidth(renderer.getTableCellRendererComponent(this, getModel().getColumnName(i), false, false, 0, i).getPreferredSize().width);
			}
			
			// Each rendered cell can only widen its column, never narrow it, and the full value is
			// shown as a tooltip for cells too narrow to display it.
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				if (c instanceof JComponent) {
					TableColumn tableColumn = getColumnModel().getColumn(column);
					JComponent jc = (JComponent) c;
					String value = getValueAt(row, column).toString();
					
					tableColumn.setPreferredWidth(Math.max(jc.getPreferredSize().width, tableColumn.getPreferredWidth()));
					jc.setToolTipText(value);
				}
				return c;
			}
		};
		
		fillTable(instance);
		
		// The viewport shows up to 400 pixels of rows and scrolls beyond that. With 16-pixel rows,
		// 30 attributes (480 px) are capped to 400, while 10 attributes give 160.
		if (_table.getRowCount() * _table.getRowHeight() > 400)
			_table.setPreferredScrollableViewportSize(new Dimension(250, 400));
		else _table.setPreferredScrollableViewportSize(new Dimension(250, _table.getRowCount() * _table.getRowHeight()));
		
		scrollPane = new JScrollPane(_table);
		this.setContentPane(scrollPane);
		pack();
		
		// Puts the frame's bottom-right corner at the screen's bottom-right corner.
		setLocation(getToolkit().getScreenSize().width-getSize().width, getToolkit().getScreenSize().height-getSize().height);
	}
	
	/**
	 * One row per attribute, class attribute included, each holding the attribute name and the
	 * numeric value from instance.value(i).
	 */
	private void fillTable(Instance instance) {
		Object[] names = {"Name", "Value"};
		DefaultTableModel model = new DefaultTableModel(names, 0);
		
		for (int i = 0; i < instance.numAttributes(); i++) {
			model.addRow(new Object[]{instance.attribute(i).name(), instance.value(i)});
		}
		
		_table.setModel(model);
	}
	
	public void update(Instance instance) {
		// When the new instance equals the current one, the table is kept; otherwise a new model
		// replaces the old one.
		if (!_instance.equals(instance)) {
			Object[] names = {"Name", "Value"};
			DefaultTableModel model = new DefaultTableModel(names, 0);
			_instance = instance;
			
			for (int i = 0; i < instance.numAttributes(); i++) {
				model.addRow(new Object[]{instance.attribute(i).name(), instance.value(i)});
			}
			
			_table.setModel(model);
		}
	}
	
	/**
	 * Called by FrameManager.decrementIDs so that a later close still addresses the right manager.
	 */
	public void setFrameManagerID(int frameManagerID) {
		_frameManagerID = frameManagerID;
	}
	
	public void setDensityFrameIsParent(boolean val) {
		_densityFrameIsParent = val;
	}
}

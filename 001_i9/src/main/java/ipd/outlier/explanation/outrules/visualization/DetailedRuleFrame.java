/*
 * Builds a fixed-size window that explains one rule for an outlier. It shows a header with the
 * object id, the rule strength, the class label and the rule quality, then a table that compares
 * the outlier's values with its witnesses' average on each left and right attribute, then two
 * indicator plots. The table model computes every cell on demand from the rule's boolean subspace
 * masks and the raw instances. One model feeds two tables whose column models keep different
 * columns, so column 0 stays fixed as a row header. A details button opens the rule-quality frame,
 * and the second plot uses a k-neighbourhood rebuilt on the right-hand subspace from the "minPts"
 * setting.
 */
package ipd.outlier.explanation.outrules.visualization;

import ipd.outlier.explanation.outrules.ODSCOutlierExplanation;
import ipd.outlier.explanation.outrules.rule.Rule;
import ipd.outlier.explanation.outrules.rule.calculation.KNeighborhood;
import ipd.outlier.explanation.outrules.rule.calculation.KNeighborhoodFactory;
import ipd.outlier.explanation.outrules.visualization.indicatorPlot.IndicatorPlot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.media.opengl.GLProfile;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import weka.core.Instances;

public class DetailedRuleFrame extends JFrame {
  private static final long serialVersionUID = 1L;

   static {
    // Runs once when the class is loaded, so the AWT property and the OpenGL profile are set up
    // before any frame is built.
    System.setProperty("sun.awt.noerasebackground", "true");
    GLProfile.initSingleton();
  }
   
   
  public DetailedRuleFrame(ODSCOutlierExplanation expl, Instances rawData, Rule rule, TreeMap<String, String> settings)
  {
	  super("Detailed rule view");
	  this.setSize(new Dimension(1200, 730));
	  this.setResizable(false);
	  
	  // Columns are laid out as follows: 0 is the row label, 1..L are the left attributes, L+1 is
	  // the arrow separator, and the right attributes follow. For example, 2 left names and 1
	  // right name give 2 + 1 + 2 = 5 columns.
	  TableModel tm = new AbstractTableModel()
	  {
		private static final long serialVersionUID = 1L;
		String[] verticalHeaders = {"value","should be", "delta", "delta (%)"};
		@Override
		public int getColumnCount() {
			// Recomputed from the rule and the data on every call, so the count always matches the
			// header array built in getColumnName.
			int count = rule.leftAttributesToStringArray(rawData).length;
			count += rule.rightAttributesToStringArray(rawData).length;
			count += 2;
			return count;
		}
	
		@Override
		public int getRowCount() {
			return 4;
		}
		
		@Override
		public String getColumnName(int col)
		{	
			// The full header array is rebuilt on each call and then indexed by col, using the
			// same layout as getColumnCount.
			String[] left = rule.leftAttributesToStringArray(rawData);
			String[] right = rule.rightAttributesToStringArray(rawData);
			String[] headers = new String[left.length + right.length + 2];
			headers[0] = "";
			int pos = 1;
			for(int i = 0; i < left.length; i++)
			{
				headers[pos] = left[i];
				pos++;
			}
			headers[pos] = " --> ";
			pos++;
			for(int i = 0; i < right.length; i++)
			{
				headers[pos] = right[i];
				pos++;
			}
			
			return headers[col];
		}

				
		@Override
		public Object getValueAt(int row, int col) {
			DecimalFormat f = new DecimalFormat("#0.#####");
			if(col == 0)
				return verticalHeaders[row];
			
			
			boolean[] left = rule.getLeftSide();
			boolean[] right = rule.getRightSide();
			
			// leftDim counts the set bits in the left mask, so left columns are 1..leftDim and the
			// separator is leftDim + 1.
			int leftDim = 0;
			for(boolean bit : left)
			{
				if(bit)
					leftDim++;
			}
			
			// The separator column is blank in every row.
			if(col == leftDim + 1)
				return "";
			
			switch(row)
			{
				case 0://actual value for left and right
					// Left columns map to position col - 1 among the left attributes. Right
					// columns map to col - leftDim - 2 among the right-only attributes. For
					// example, with leftDim 2, column 4 is right position 0.
					if(col <= leftDim)
						return f.format(value(rule.getId(), rawData, left, col-1));
					else
						return f.format(value(rule.getId(), rawData, createRightSide(left,right), col - leftDim - 2));
				case 1://average value of the witnesses
					// Row 1 averages the witnesses' values on the same attribute the column shows.
					ArrayList<Integer> neighbors = rule.getWitnesses();
					
					double sum = 0;
					for(int neighbor:neighbors)
					{
						if(col <= leftDim)
							sum += value(neighbor, rawData, left, col - 1);
						else
							sum += value(neighbor, rawData, createRightSide(left,right), col - leftDim - 2);
					}
					return f.format(sum/(double)neighbors.size());
				case 2://deviation from the average
					// The attribute index is looked up separately because value() does not expose
					// it, and the outlier's own value is read directly from rawData.
					int dim=0;
					neighbors = rule.getWitnesses();
					sum = 0;
					for(int neighbor:neighbors)
					{
						if(col <= leftDim)
							sum += value(neighbor, rawData, left, col - 1);
						else
							sum += value(neighbor, rawData, createRightSide(left,right), col - leftDim - 2);
					}
					if(col <= leftDim)
						dim = findDim(left, col-1);
					else
						dim = findDim(createRightSide(left, right), col - leftDim - 2);
					
					double average = sum/(double)neighbors.size();
					return f.format(rawData.instance(rule.getId()).value(dim) - average);
					
				// Row 2's difference is divided by the average and scaled to percent. For example,
				// a value of 12 against an average of 10 gives 20%.
				case 3://deviation from the average in percent
					neighbors = rule.getWitnesses();
					sum = 0;
					for(int neighbor:neighbors)
					{
						if(col <= leftDim)
							sum += value(neighbor, rawData, left, col - 1);
						else
							sum += value(neighbor, rawData, createRightSide(left,right), col - leftDim - 2);
					}
					
					if(col <= leftDim)
						dim = findDim(left, col-1);
					else
						dim = findDim(createRightSide(left, right), col - leftDim - 2);
					
					average = sum/(double)neighbors.size();
					return f.format(((rawData.instance(rule.getId()).value(dim) - average)/average)*100D) + "%";
				default:
					return "-";
			}
			
		}
		
		// Reads the attribute that findDim picks from row id of rawData.
		private double value(int id, Instances instances, boolean[] subspace, int position)
		{
			return rawData.instance(id).value(findDim(subspace, position));
		}
		
		// Returns the index of the (position+1)-th true entry. For example, the mask {F,T,F,T}
		// with position 1 gives 3. If the mask has fewer set entries, the loop runs to the end and
		// the result is subspace.length.
		private int findDim(boolean[] subspace, int position)
		{
			int foundPosition = -1;
			int i=0;
			for(i=0; i < subspace.length; i++)
			{
				if(subspace[i])
				{
					foundPosition++;
					if(foundPosition == position)
						break;
				}
			}
			return i;
		}
		
		// Keeps only the attributes that are set in right but not in left, so the right-hand
		// columns skip the left attributes that the right mask may also hold. right must be at
		// least as long as left.
		private boolean[] createRightSide(boolean[] left, boolean[] right)
		{
			boolean[] result = new boolean[left.length];
			for(int i = 0; i < result.length; i++)
			{
				if(right[i] && !left[i])
					result[i] = true;
			}
			return result;
		}
	  };
	  
	  // The main table drops the first column it is given, which is the row-label column, and
	  // gives every other column a minimum width of 75. This relies on the columns arriving in
	  // model order.
	  TableColumnModel cm = new DefaultTableColumnModel()
	  {
		private static final long serialVersionUID = 1L;
		boolean first = true;
		
		@Override
		public void addColumn(TableColumn tc) {
			if(first)
			{
				first = false;
				return;
			}
			tc.setMinWidth(75);
			super.addColumn(tc);
		}   
	  };
	  
	  // The row-header table keeps only the first column, capped at its preferred width, and
	  // ignores all later ones.
	  TableColumnModel rowHeaderModel = new DefaultTableColumnModel()
	  {
		private static final long serialVersionUID = 1L;
		boolean first = true;
		
		@Override
		public void addColumn(TableColumn tc) {
			if(first)
			{
			    tc.setMaxWidth( tc.getPreferredWidth() );
				super.addColumn(tc);
				first = false;
			}
		}   
	  };
	  
	  
	  JPanel wrappingPanel = new JPanel();

	  wrappingPanel.setLayout(new GridBagLayout());
	  // GridBagLayout copies the constraints on each add, so this single object is changed between
	  // adds.
	  GridBagConstraints c = new GridBagConstraints();
	  c.fill = GridBagConstraints.HORIZONTAL;
	  c.anchor = GridBagConstraints.LINE_START;
	  c.ipady = 10;
	  c.ipadx = 300;
	  c.gridx = 0;
	  c.gridwidth = 2;
	  c.gridy = 0;
	  wrappingPanel.add(new JLabel(" ID: " + expl.getId()), c);
	  c.gridx = 2;
	  DecimalFormat f = new DecimalFormat("#0.#####");
	  wrappingPanel.add(new JLabel("strength: " + f.format(rule.getStrength())), c);
	  
	  c.gridx = 0;
	  c.gridy = 1;
	  c.ipady = 20;
	  // Takes the class from the last attribute, so the class attribute must be last.
	  String s = " class: " + rawData.instance(expl.getId()).toString(rawData.numAttributes() - 1);
	  wrappingPanel.add(new JLabel(s), c);
	  c.gridx = 2;
	  c.gridwidth = 1;
	  c.gridy = 1;
	  double quality = rule.ruleQuality();
	  // Only a positive quality is shown as a number; zero or less shows n/a.
	  if(quality > 0)
		  wrappingPanel.add(new JLabel("rule quality: " + f.format(quality)), c);
	  else
		  wrappingPanel.add(new JLabel("rule quality: n/a"), c);
	  
	  c.gridx = 3;
	  c.ipady = 0;
	  c.ipadx = 0;
	  JButton detailsButton = new JButton("details");
	  detailsButton.addMouseListener(new MouseAdapter()
	  {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Each single click opens a new quality frame.
			if(e.getClickCount() == 1)
			{
				DetailedRuleQualityFrame drqf = new DetailedRuleQualityFrame(rule, rawData);
				drqf.setVisible(true);
			}
		}
	  });
	  wrappingPanel.add(detailsButton, c);
	  
	  JTable jt = new JTable(tm, cm);                        // Create main table 
	  JTable headerColumn = new JTable(tm, rowHeaderModel);  // Create row header table

	  // This call is needed because a JTable built with its own column model does not create
	  // columns by itself. It passes each model column through the overridden addColumn methods
	  // above.
	  jt.createDefaultColumnsFromModel();                    // Create columns for jt 
	  headerColumn.createDefaultColumnsFromModel();

	  jt.setSelectionModel(headerColumn.getSelectionModel());// Share the same selection model

	  headerColumn.setBackground(Color.lightGray);
	  headerColumn.setColumnSelectionAllowed(false);
	  headerColumn.setCellSelectionEnabled(false);

	  JViewport jv = new JViewport();                       // Put it in a viewport
	  jv.setView( headerColumn );                           //   This is the row header
	  jv.setPreferredSize(headerColumn.getMaximumSize());

	  JScrollPane jsp = new JScrollPane(jt);                // Create a scrollpane that contains the main table
	  jsp.setRowHeader( jv );                               // Add the row header
	  jsp.setCorner( ScrollPaneConstants.UPPER_LEFT_CORNER, // Add the header of the row header
	      headerColumn.getTableHeader() );
	  c.anchor = GridBagConstraints.LINE_START;
	  c.ipady = 64;
	  c.ipadx = 400;
	  c.weighty = 0;
	  c.gridwidth = 4;
	  c.gridx = 0;
	  c.gridy = 2;
	  wrappingPanel.add(jsp, c);
	  
	  c.ipady = 10;
	  c.gridwidth = 2;
	  c.gridx = 0;
	  c.gridy = 3;
	  wrappingPanel.add(new JLabel(" neighborhood - left hand subspace"), c);
	  c.gridx = 2;
	  wrappingPanel.add(new JLabel("neighborhood - right hand subspace"), c);
	  
	  //draw indicator plot
	  Rule r = rule;
	  	  
	  // The left plot shows the rule's witnesses.
	  IndicatorPlot ip = new IndicatorPlot(rawData, expl.getId(), r.getLeftSide(), r.getRightSide(), r.getWitnesses());
	  c.fill = GridBagConstraints.BOTH;
	  c.anchor = GridBagConstraints.LINE_START;
	  c.gridx = 0;
	  c.gridwidth = 2;
	  c.gridy = 4;
	  c.ipady = 400;
	  c.ipadx = 550;
	  wrappingPanel.add(ip, c);
	  
	  //draw neighborhood
	  c.gridx = 2;
	  // If the setting is missing or not numeric, Integer.valueOf throws NumberFormatException and
	  // the frame is not built.
	  int minPts = Integer.valueOf(settings.get("minPts"));
	  KNeighborhood kn = KNeighborhoodFactory.createKNeighborhood(rawData, r.getRightSide(), expl.getId(), minPts);
	  ArrayList<Integer> neighbors = new ArrayList<Integer>();
	  // Turns the neighbour flags into object indices: each position i where get(i) is true is
	  // added as index i.
	  for(int i = 0; i < kn.getNeighbors().length(); i++)
	  {
		  if(kn.getNeighbors().get(i))
			  neighbors.add(i);
	  }
	  IndicatorPlot ip2 = new IndicatorPlot(rawData, expl.getId(), r.getLeftSide(), r.getRightSide(), neighbors);
	  wrappingPanel.add(ip2, c);
	  
	  //add final panel that uses the rest of the space
	  c.gridwidth = 4;
	  c.gridy = 5;
	  // The empty filler panel has weighty 1, so it takes the leftover height and keeps the rows
	  // above it at the top.
	  c.weighty = 1.0;
	  wrappingPanel.add(new JPanel(), c);
	    
	  add(wrappingPanel);
  }
}

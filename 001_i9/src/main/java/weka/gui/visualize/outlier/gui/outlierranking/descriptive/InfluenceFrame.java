/*
 * Shows, as a bar plot, how much each dimension adds to a ranking value. One constructor takes a
 * DescriptiveRankingObject and the instances, sizes the bars by the attribute count and adds a row
 * with a "Show density" checkbox and a subspace combo box. The other takes only subspace weights
 * and shows the plot alone. Ticking the checkbox or picking a subspace asks the FrameManager found
 * by _frameManagerID to update with the ranking object, the chosen subspace index and the
 * instances. Unticking it, or loading a new ranking object, disposes the density frame. Closing
 * the window is handed to the same FrameManager.
 */
package weka.gui.visualize.outlier.gui.outlierranking.descriptive;

import i9.subspace.subrank.tools.DescriptiveRankingObject;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.FrameManager;
import weka.gui.visualize.outlier.plotter.BarsetPlot;
import weka.gui.visualize.outlier.plotter.data.Barset;
import weka.gui.visualize.outlier.plotter.tools.Gap;

/**
 * JFrame for plotting influence of each dimension/attribute on the ranking value.
 */
public final class InfluenceFrame extends JFrame implements ActionListener, ItemListener {
	private static final long serialVersionUID = 1L;

	private int _frameManagerID = -1;

	private InfluencePlotPanel _plotPanel = null;
	
	private DescriptiveRankingObject _rankingObj;
	private int _dims = -1;
	private Instances _instances;
	
	private JComboBox _subspaceCB = null;
	private JCheckBox _showDensity = null;
	
	private ExplanatorsStorage _es = null;
	
	public InfluenceFrame(int frameManagerID, DescriptiveRankingObject rankingObj, Instances instances) {
		this._frameManagerID = frameManagerID;

		// The first instance must exist; with 5 attributes and a class index set this gives 4
		// bars, without a class index 5.
		this._dims = instances.instance(0).numAttributes();
		if(instances.classIndex() > -1){
			this._dims--;
		}
		Barset bs = new Barset(rankingObj, _dims, new Gap(50, 0, 10, 40));
		BarsetPlot plot = new BarsetPlot(bs, "dimension",
				"% influence on ranking value");
		final Container container = this.getContentPane();
		this._rankingObj = rankingObj;
		this._instances = instances;
		
		// Closing does nothing here; the listener below asks the FrameManager to dispose the
		// influence frame.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				FrameManager.getInstance(_frameManagerID).disposeRankingFrame(
						FrameManager.RankingFrames.influenceFrame);
			}
		});

		this._plotPanel = new InfluencePlotPanel(plot, 300, 250);
		
		// Plot goes at index 0 and the density row at index 1; update(rankingObj, dims) removes
		// index 1 to replace that row.
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

		container.add(this._plotPanel);
		container.add(this.buildDensityPanel());

		this.pack();
		// x is half the screen width minus half the frame's height; a 1920 wide screen and a 300
		// high frame give x = 810.
		this.setLocation(this.getToolkit().getScreenSize().width / 2
				- this.getSize().height / 2, 0);
	}
	
	/**
	 * Builds the plot from weights alone; _rankingObj, _instances, _showDensity and _subspaceCB
	 * stay null and _dims stays -1.
	 */
	public InfluenceFrame(int id, double[] subspaceWeights){
		this._frameManagerID = id;
		
		Barset bs = new Barset(subspaceWeights, new Gap(50, 0, 10, 40));
		BarsetPlot plot = new BarsetPlot(bs, "dimension", "% influence on ranking value");
		final Container container = this.getContentPane();
		
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				FrameManager.getInstance(_frameManagerID).disposeRankingFrame(
						FrameManager.RankingFrames.influenceFrame);
			}
		});
		
		this._plotPanel = new InfluencePlotPanel(plot, 300, 250);
		
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

		container.add(this._plotPanel);

		this.pack();
		this.setLocation(this.getToolkit().getScreenSize().width / 2
				- this.getSize().height / 2, 0);
	}
	
	private JPanel buildDensityPanel(){
		JPanel densityPanel = new JPanel();
		
		this._subspaceCB = new JComboBox();
		this._showDensity = new JCheckBox("Show density");
		this._showDensity.addItemListener(this);
		
		// Adds "Subspace 0" up to "Subspace n-1" for n outlier subspaces; with none the checkbox
		// is disabled and the combo stays empty.
		if(_rankingObj.getOutlierDimensions().size() > 0){
			for(int i=0; i < _rankingObj.getOutlierDimensions().size(); i++){
				this._subspaceCB.addItem(new StringBuilder("Subspace ").append(i).toString());
			}
		}else{
			this._showDensity.setEnabled(false);
		}
		
		this._subspaceCB.addActionListener(this);
		// The combo starts disabled and is enabled only while the checkbox is ticked, in
		// itemStateChanged.
		this._subspaceCB.setEnabled(false);
		
		densityPanel.setLayout(new BoxLayout(densityPanel, BoxLayout.X_AXIS));
		densityPanel.add(this._showDensity);
		densityPanel.add(this._subspaceCB);
		
		// Caps the row at its preferred size so the vertical BoxLayout does not stretch it.
		densityPanel.setMaximumSize(densityPanel.getPreferredSize());
		
		return densityPanel;
	}

	/**
	 * Updates the values of the InfluenceFrame to those of the given
	 * DescriptiveRankingObject.
	 * 
	 * @param rankingObj
	 *            the DescriptiveRankingObject.
	 * @param dims
	 *            the number of dimensions of the instance to plot.
	 */
	public void update(DescriptiveRankingObject rankingObj, int dims) {
		// Replaces the plot data and the density row, leaving the new checkbox unticked and any
		// density frame of the old object disposed.
		Container container = this.getContentPane();
		this._plotPanel.update(rankingObj, dims);
		
		this._rankingObj = rankingObj;
		this._dims = dims;
		
		// Index 1 is the density row added in the constructor.
		container.remove(1);
		container.add(this.buildDensityPanel());
		
		container.repaint();
		
		// remove density frame
		FrameManager.getInstance(this._frameManagerID).disposeRankingFrame(FrameManager.RankingFrames.densityFrame);
		this.validate();
	}
	
	/**
	 * Updates the values of the InfluenceFrame to those of the given weights.
	 * @param subspaceWeights the weights.
	 */
	public void update(double[] subspaceWeights){
		// Changes only the bars; the density controls, if any, are left untouched.
		Container container = this.getContentPane();
		this._plotPanel.update(subspaceWeights);
		container.repaint();
		
		this.validate();
	}
	
	public void unselectShowDensity(){
		// Swing fires itemStateChanged when this changes the state, so a ticked box also triggers
		// the clear-and-dispose branch below.
		this._showDensity.setSelected(false);
	}

	/**
	 * @return the _plotPanel
	 */
	public InfluencePlotPanel getPlotPanel() {
		return _plotPanel;
	}

	/**
	 * @param frameManagerID
	 *            the frameManagerID to set
	 */
	public void setFrameManagerID(int frameManagerID) {
		this._frameManagerID = frameManagerID;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Fires when the combo selection changes; the selected index picks which outlier subspace
		// the FrameManager update uses, and the last argument is always null here.
		FrameManager.getInstance(this._frameManagerID).update(_rankingObj, this._subspaceCB.getSelectedIndex(), _instances, null);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Keeps the combo's enabled state in step with the checkbox on every state change.
		this._subspaceCB.setEnabled(this._showDensity.isSelected());
		if(e.getStateChange() == ItemEvent.SELECTED){
			// With entries present the combo starts at index 0, so ticking the box first shows
			// subspace 0.
			FrameManager.getInstance(this._frameManagerID).update(_rankingObj, this._subspaceCB.getSelectedIndex(), _instances, null);
		}else{
			// Passes null to drawMarkings, disposes the density frame and repaints so the plot
			// shows without the density view.
			this._plotPanel.drawMarkings(null);
			FrameManager.getInstance(this._frameManagerID).disposeRankingFrame(FrameManager.RankingFrames.densityFrame);
			this.repaint();
		}
	}
}

/*
 * Plots, for one subspace of a descriptive ranking object, its attached densities as an ascending
 * ranking against k nearest neighbors, with an optional lookup table and checkboxes beside the
 * plot. The constructor and update both build the ranking through
 * buildRankingOfDensitiesFromRankingObj, then wrap it in a LookupTable and a Pointset and plot it.
 * Each checkbox sets a flag on the lookup table; unticking one closes the matching child frame
 * through DensityFrameManager under _frameManagerID. The manager calls the unselect methods back
 * when it disposes a child. Closing the window is passed to FrameManager under
 * _rankingFrameManagerID, so that id must be set through setRankingFrameManagerID first.
 */
package weka.gui.visualize.outlier.gui.outlierranking.descriptive;

import i9.subspace.base.rankings.AscendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.SimpleRankingObject;
import i9.subspace.subrank.tools.DescriptiveRankingObject;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.FrameManager;
import weka.gui.visualize.outlier.plotter.PointsetPlot;
import weka.gui.visualize.outlier.plotter.data.Pointset;

public final class DensityFrame extends JFrame implements ItemListener {
  private static final long 										serialVersionUID		= 1L;
  
  /**
   * Position of this frame's DensityFrameManager; setFrameManagerID keeps it current when earlier
   * managers are removed.
   */
  private int  																	_frameManagerID			= -1;
  // id of the FrameManager whose influence frame opened this frame
  private int  																	_rankingFrameManagerID	= -1;
  private DensityPlotPanel 											_panel							= null;
  private Pointset       												_pointset 					= null;
  private DescriptiveRankingObject 							_rankingObj 				= null;
  /**
   * Together with _rankingObj, decides in update whether anything must be rebuilt.
   */
  private int 																	_subspaceID 				= -1;
  private JCheckBox 														_showData 					= null;
  private JCheckBox 														_showDigits 				= null;
  private JScrollPane	 													_scrollPane 				= null;
  private Instances 														_instances 					= null;
  private JPanel 																_tablePanel 				= null;
  private JCheckBox 														showExplanations 		= null;
  private ExplanatorsStorage 	   									explanatorStorage 	= null;
  
  public DensityFrame(final int frameManagerID,	final DescriptiveRankingObject rankingObj, final int subspaceID, final Instances instances, final ExplanatorsStorage eS) {
  	this.explanatorStorage = eS;
    final Container container = this.getContentPane();
    
    // create ranking of densities
    final OutlierRanking densityRanking = this.buildRankingOfDensitiesFromRankingObj(rankingObj, subspaceID);  
    
    // create density lookuptable and pointset
    final LookupTable lookupTable = new LookupTable(instances, densityRanking, frameManagerID, eS); 
    this._pointset = new Pointset("", densityRanking, instances, lookupTable);
    this._pointset.setDrawLines(true);
    
    // The x axis is labelled by neighbor count and the y axis by normalized density.
    final PointsetPlot plot = new PointsetPlot(this._pointset, "k nearest neighbor", "normalized density", true);   

    this._frameManagerID = frameManagerID;
    this._instances = instances;
    // closing is handled by the frame manager
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter(){
      public void windowClosing(final WindowEvent e){
        // _rankingFrameManagerID is read when the window closes, not when it is built, so an id
        // set later or shifted still reaches the right manager.
        FrameManager.getInstance(_rankingFrameManagerID).disposeRankingFrame(FrameManager.RankingFrames.densityFrame);
      }
    });
    
    this._rankingObj = rankingObj;
    this._subspaceID = subspaceID;
    
    this._panel = new DensityPlotPanel(plot, 400,250);
    
    container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
    container.add(this._panel);
    // Without a table, _scrollPane, _tablePanel and every checkbox stay null, which is why the
    // unselect methods check for null.
    if (this._pointset.isTableEnabled())
    {
      this._scrollPane = new JScrollPane(this._pointset.getDensityLookupTable().getTable());
      this.addLookupTable(container);
    }
		this.pack();
		
		// Placed after pack so the size is known, at the top right of the screen: with a 1920
		// pixel screen and a 750 pixel wide frame, x is 1170 and y is 0.
		this.setLocation(this.getToolkit().getScreenSize().width-(this.getSize().width), 0);
  } 
  
  private OutlierRanking buildRankingOfDensitiesFromRankingObj(final DescriptiveRankingObject rankingObj, final int subspaceID)
  {
    final ArrayList<Double> densities = rankingObj.getAttachedDensities(subspaceID);
    // Densities and ids are parallel lists; ids must have at least as many entries as densities,
    // or idIt.next() throws.
    final ArrayList<Integer> ids = rankingObj.getAttachedIDs(subspaceID);
    final Iterator<Integer> idIt = ids.iterator(); 
  
    final OutlierRanking ranking = new OutlierRanking(densities.size(), new AscendingComparator());
    
    for(final Iterator<Double> densityIt = densities.iterator(); densityIt.hasNext();)
    {
      final Integer id = idIt.next();
      // The object's id is passed for both id arguments of SimpleRankingObject.
      ranking.add(new SimpleRankingObject(densityIt.next().doubleValue(), id, id));
    }
    
    // Sorted ascending by density before normalize(0,1) rescales the values; the plot labels these
    // values as normalized density.
    ranking.sort();
    ranking.normalize(0,1);
    
    return ranking;
  }
 
  private void addLookupTable(final Container container){
    final JPanel checkBoxPanel 	= this.createCheckBoxPanel();
    this._tablePanel			 			= this.createTablePanel(checkBoxPanel);
    container.add(this._tablePanel);
  }  
  
  private JPanel createCheckBoxPanel(){    
    final JPanel checkboxPanel 	= new JPanel();
    this._showData							= new JCheckBox("Show data");     
    this._showData.setEnabled(true);
    this._showData.addItemListener(this);
    checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.X_AXIS));
    checkboxPanel.add(this._showData);
    
    // Offered only with explanators, as in MainFrame.
    if (this.explanatorStorage != null && !this.explanatorStorage.getExplanators().isEmpty()){
      showExplanations = new JCheckBox("Show Explanation"); 
      showExplanations.setEnabled(true);
      showExplanations.addItemListener(this);
      checkboxPanel.add(this.showExplanations);
    }
    
    // The digits checkbox appears only for pendigits pointsets.
    if (this._pointset.isPendigits()){    	
      _showDigits = new JCheckBox("Show digits");
      _showDigits.addItemListener(this);
      checkboxPanel.add(_showDigits);
    }
    
    return checkboxPanel;
  }
  
  private JPanel createTablePanel(final JPanel checkBoxPanel) {
  	final JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
    tablePanel.setPreferredSize(new Dimension(350,250));
    // Caps the scroll pane's width at the table's preferred viewport width, keeping its maximum
    // height, so the vertical BoxLayout does not stretch it sideways.
    this._scrollPane.setMaximumSize(new Dimension(_pointset.getDensityLookupTable().getTable().getPreferredScrollableViewportSize().width, _scrollPane.getMaximumSize().height));
    tablePanel.add(checkBoxPanel);
    tablePanel.add(Box.createRigidArea(new Dimension(0,2)));
    tablePanel.add(_scrollPane);
    tablePanel.add(Box.createRigidArea(new Dimension(0,10)));
    
    return tablePanel;
  }  
  
  public void update(final DescriptiveRankingObject rankingObj,	final int subspaceID){    
    // Rebuilds only when the ranking object is not equal to the current one or the subspace
    // differs; the same input does nothing.
    if((!(this._rankingObj.equals(rankingObj))) || (_subspaceID != subspaceID)){
      final Container container = this.getContentPane();
      
      // create ranking of densities
      final OutlierRanking densityRanking = this.buildRankingOfDensitiesFromRankingObj(rankingObj, subspaceID);  
      
      // create density lookuptable and pointset
      final LookupTable lookupTable = new LookupTable(this._instances, densityRanking, this._frameManagerID, this.explanatorStorage);   
      this._rankingObj = rankingObj;
      this._subspaceID = subspaceID;
      this._pointset = new Pointset("", densityRanking, _instances, lookupTable);
      this._pointset.setDrawLines(true);
      
      final PointsetPlot plot = new PointsetPlot(this._pointset, "k nearest neighbor", "normalized density", true);
      
      // The existing plot panel is kept and given the new plot rather than being replaced in the
      // container.
      this._panel.update(plot);
      
      if (this._pointset.isTableEnabled())
      {
        // The old table panel is removed before addLookupTable appends a new one; otherwise both
        // tables would show.
        container.remove(this._tablePanel);
        this._scrollPane = new JScrollPane(this._pointset.getDensityLookupTable().getTable());
        this.addLookupTable(container);
      }
     
      // Open data, explanation and digit frames show objects of the previous density ranking, so
      // they are closed here.
      DensityFrameManager.getInstance(this._frameManagerID).disposeDensityFrame(DensityFrameManager.DensityFrames.dataFrame);
      DensityFrameManager.getInstance(this._frameManagerID).disposeDensityFrame(DensityFrameManager.DensityFrames.explanationFrame);
      DensityFrameManager.getInstance(this._frameManagerID).disposeDensityFrame(DensityFrameManager.DensityFrames.digitFrame);
      
      // validate re-lays out the container after the table swap, and repaint then redraws it.
      this.validate();
      this.repaint();     
    }
  }
  
  public void itemStateChanged(final ItemEvent e){
    // One handler serves every checkbox; showExplanations and _showDigits may be null, in which
    // case equals returns false and their branches are skipped.
    final Object source 				= e.getItemSelectable();
    final boolean isSelected 	= (e.getStateChange() == ItemEvent.SELECTED); 

    if (source.equals(this._showData)){
      this._pointset.getDensityLookupTable().setShowData(isSelected);
      
      if(!isSelected)
        DensityFrameManager.getInstance(_frameManagerID).disposeDensityFrame(DensityFrameManager.DensityFrames.dataFrame);
    }
    if (source.equals(this.showExplanations)){
        	this._pointset.getDensityLookupTable().setShowExplantion(isSelected);
          if(!isSelected)
        	DensityFrameManager.getInstance(_frameManagerID).disposeDensityFrame(DensityFrameManager.DensityFrames.explanationFrame);
        }
    if (source.equals(this._showDigits)){
      this._pointset.getDensityLookupTable().setShowDigits(isSelected);
      
      if(!isSelected)
        DensityFrameManager.getInstance(_frameManagerID).disposeDensityFrame(DensityFrameManager.DensityFrames.digitFrame);
    }    
    
    // Only a tick re-fires the lookup table's selection event; an untick has already closed the
    // matching frame above.
    if(isSelected)
    {
      this._pointset.getDensityLookupTable().fireSelectionEvent();
    }
  }
  
  /**
   * Called by DensityFrameManager after it disposes the explanation frame; the box exists only
   * when explanators were given.
   */
  public void unselectShowExplanation(){
    if(this.showExplanations != null){this.showExplanations.setSelected(false);}
  }
  
  public void unselectShowData(){
    if(this._showData != null){this._showData.setSelected(false);}
  }
  
  public void unselectShowDigits(){
    if(this._showDigits != null){this._showDigits.setSelected(false);}
  }
  
  /**
   * Called from DensityFrameManager.decrementIDs when a manager earlier in the list is removed.
   */
  public void setFrameManagerID(final int frameManagerID){
    this._frameManagerID = frameManagerID;
    // the lookup table reaches the manager by the same id
    if (this._pointset.getDensityLookupTable() != null)
      this._pointset.getDensityLookupTable().setFrameManagerID(frameManagerID);
  }
  
  /**
   * Set by the owning FrameManager, also when its id shifts.
   */
  public void setRankingFrameManagerID(final int frameManagerID){
    this._rankingFrameManagerID = frameManagerID;
  }
  
  public int getFrameManagerID(){
    return this._frameManagerID;
  }
}

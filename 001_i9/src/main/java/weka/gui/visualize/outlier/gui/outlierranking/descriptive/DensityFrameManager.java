/*
 * Keeps a static list of managers, one per DensityFrame, where each manager's id is its position
 * in that list. Each manager also tracks the data, digit and explanation frames opened from its
 * DensityFrame. registerMainFrame builds the frame with the next id and appends a manager for it,
 * and getInstance looks a manager up by that id. disposeMainFrame closes the child frames,
 * disposes the main frame and removes the manager, shifting each later manager's id down by one
 * and passing the new id to its frames, so stored ids remain valid positions. Child frames are
 * created on their first update and refreshed on later ones, and disposing one unticks the
 * matching checkbox on the main frame.
 */
package weka.gui.visualize.outlier.gui.outlierranking.descriptive;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.subrank.tools.DescriptiveRankingObject;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.util.ArrayList;
import java.util.Iterator;

import weka.core.Instance;
import weka.core.Instances;
import weka.gui.visualize.outlier.gui.outlierranking.DataFrame;
import weka.gui.visualize.outlier.gui.outlierranking.digits.DigitPlotFrame;

public final class DensityFrameManager {
	
  public enum DensityFrames{ dataFrame, digitFrame, explanationFrame
  }	  
  
  private int 										_id						= -1;
  DensityFrame 										_mainFrame		= null;
  DataFrame 											_dataFrame		= null; 
  ExplanationFrame 								explanationFrame 	= null;
  DigitPlotFrame 									_digitFrame   = null;
  
  private static final class InstanceHolder
  {
    /**
     * Kept equal to INSTANCES.size(), so it is the id the next registered manager receives.
     */
    private static int INSTANCECOUNT = 0;
    private static ArrayList<DensityFrameManager> INSTANCES = new ArrayList<DensityFrameManager>();
    
    private static void removeInstance(int id)
    {
      // Example: with managers 0, 1 and 2, removing 0 shifts managers 1 and 2 to ids 0 and 1
      // before position 0 is dropped; removing id 2 finds size 3 not greater than 3 and shifts
      // nothing.
      if (INSTANCES.size() > id + 1)
      {
        final Iterator<DensityFrameManager> managerIt = InstanceHolder.INSTANCES.listIterator(id + 1);
        while(managerIt.hasNext())
        {
          managerIt.next().decrementIDs();
        }
      }
      
      // remove(int) drops by position, which matches the id.
      INSTANCES.remove(id);
      INSTANCECOUNT--;
      
    }
  }
  
  public static DensityFrameManager getInstance(final int id){
    // An id outside the current list makes ArrayList.get throw IndexOutOfBoundsException.
    return InstanceHolder.INSTANCES.get(id);
  }
  
  public static DensityFrame registerMainFrame(final DescriptiveRankingObject rankingObj, int subspaceID, final Instances instances, final ExplanatorsStorage eS){    
    // The id is read before the manager is appended, so it equals the index the manager will
    // occupy.
    final int id = InstanceHolder.INSTANCECOUNT;    
    final DensityFrame frame = new DensityFrame(id, rankingObj, subspaceID, instances, eS);    
    InstanceHolder.INSTANCES.add(new DensityFrameManager(frame));    
    InstanceHolder.INSTANCECOUNT++;
    
    return frame;    
  }
  
  public void updateMainFrame(final DescriptiveRankingObject rankingObj,	final int subspaceID){    
    _mainFrame.update(rankingObj, subspaceID);
  }
  
  private DensityFrameManager(final DensityFrame frame){
    this._mainFrame = frame;
    // Read before registerMainFrame increments the count, so it matches the id passed to the
    // frame.
    this._id = InstanceHolder.INSTANCECOUNT;
  }
  
  public void disposeMainFrame(){
    // Children go first because their dispose helpers call unselect methods on _mainFrame, which
    // is set to null just after.
    this.disposeDataFrame();
    this.disposeDigitFrame();
    this.disposeExplanationFrame();
    
    this._mainFrame.dispose();
    this._mainFrame = null;
    InstanceHolder.removeInstance(_id);
  }
  
  private void decrementIDs(){
    this._id--;
    // The new id is passed to the main frame and to each open child frame.
    this._mainFrame.setFrameManagerID(this._id);
    
    if(this._dataFrame != null){
      this._dataFrame.setFrameManagerID(this._id);
    }
    if(this._digitFrame != null){
      this._digitFrame.setFrameManagerID(this._id);
    }
    if(this.explanationFrame != null){
      this.explanationFrame.setFrameManagerID(this._id);
    }
  }
  
  public void disposeDensityFrame(final DensityFrames frame){
    switch(frame){
      case dataFrame: 			this.disposeDataFrame(); break;
      case digitFrame: 				this.disposeDigitFrame(); break;
      case explanationFrame:	this.disposeExplanationFrame(); break;
    }    
  }
  
  private void disposeDataFrame(){
    if(this._dataFrame != null){
      this._dataFrame.dispose();
      // The checkbox is unticked only if a data frame was open; the field is cleared either way.
      this._mainFrame.unselectShowData();
    }
    
    this._dataFrame = null;
  }
  
  private void disposeDigitFrame(){
    if(this._digitFrame != null){
      this._digitFrame.dispose();
      this._mainFrame.unselectShowDigits();
    }

    this._digitFrame = null;
  }
  
  private void disposeExplanationFrame(){
    if(this.explanationFrame != null){
      this.explanationFrame.dispose();
      this._mainFrame.unselectShowExplanation();
    }

    this.explanationFrame = null;
  }
  
  public void showMainFrame(){
    if(this._mainFrame != null){
      this._mainFrame.setVisible(true);
    }
  }
  
  private void showDensityFrame(final DensityFrames frame){
    switch(frame){
      case dataFrame: 
        if(this._dataFrame != null){
          // The data frame sits at the right screen edge, moved left by its own side insets, just
          // under the main frame, which DensityFrame places at y 0. Example: a main frame 300 high
          // with insets 30 and 8 gives y 343.
          this._dataFrame.setLocation(this._dataFrame.getToolkit().getScreenSize().width - this._dataFrame.getSize().width - this._dataFrame.getInsets().right  - this._dataFrame.getInsets().left,
              this._mainFrame.getHeight() +  this._mainFrame.getInsets().top + this._mainFrame.getInsets().bottom + 5
          );
          this._dataFrame.setVisible(true);
        }
        break;
      case digitFrame:
        if(this._digitFrame != null){
          this._digitFrame.setLocation(this._mainFrame.getX(), 
              this._mainFrame.getHeight() +  this._mainFrame.getInsets().top + this._mainFrame.getInsets().bottom + 5
          );
          this._digitFrame.setVisible(true);
        }
        break;
      case explanationFrame:
      	if(this.explanationFrame != null){
      		// The explanation frame lines up with the main frame's x; its y adds only the main
      		// frame's top inset, with no bottom inset or 5 pixel gap.
      		this.explanationFrame.setLocation(this._mainFrame.getX(), 
      				this._mainFrame.getHeight() +  this._mainFrame.getInsets().top);
      		this.explanationFrame.setVisible(true);
      	}
      	break;
    }  
  }
  
  public void updateMainFrame(){
    this._mainFrame.repaint();
  }
  
  /**
   * Only data and digit frames are built from an Instance; explanationFrame does nothing here and
   * is built through the overload below.
   */
  public void update(final DensityFrames frame, final Instance instance){
    switch(frame){
      case dataFrame: buildDataFrame(instance);	break;
      case digitFrame: buildDigitFrame(instance); break;   
    }
  }
  
  public void update(final RankingObject rankingObj, final Instances insts, final ExplanatorsStorage eS, final OutlierRanking ranking){
  	this.buildExplanationFrame(rankingObj, insts, eS, ranking);
  }
  
  private void buildExplanationFrame(final RankingObject rankingObj, final Instances insts, final ExplanatorsStorage eS, OutlierRanking ranking){
  	// Created and shown on first use; later calls only pass the new ranking object to the open
  	// frame.
  	if(this.explanationFrame == null){
  		this.explanationFrame = new ExplanationFrame(_id, rankingObj, insts, eS, ranking);
  		this.explanationFrame.setDensityFrameIsParent(true);
  		this.showDensityFrame(DensityFrames.explanationFrame);
  	}else
  		this.explanationFrame.update(rankingObj);
  	
  }

  private void buildDataFrame(final Instance instance){    	
    if (this._dataFrame == null){
      this._dataFrame	= new DataFrame(_id,instance);
      this._dataFrame .setDensityFrameIsParent(true);
      this.showDensityFrame(DensityFrames.dataFrame);
    }
    else
    {
      this._dataFrame.update(instance);
    }
  }
  
  private void buildDigitFrame(final Instance instance){
    if (this._digitFrame != null)
    {
      // Copies every attribute value of the instance, in attribute order, into the feature array.
      final double[] feature = new double[instance.numAttributes()];
      for(int i = 0; i < feature.length; i++)
      {
        feature[i] = instance.value(i);
      }
      this._digitFrame.update(feature);
    }
    else
    {
      this._digitFrame = createDigitFrame(instance);  
      this._digitFrame.setDensityFrameIsParent(true);
      this.showDensityFrame(DensityFrames.digitFrame);
    }
  }  
  
  private DigitPlotFrame createDigitFrame(final Instance instance){
    // Every attribute is marked true, so the digit plot covers the full attribute space.
    final boolean[] subspace = new boolean[instance.numAttributes()];
    final double[] feature = new double[instance.numAttributes()];
    for(int i = 0; i < feature.length; i++)
    {
      subspace[i] = true;
      feature[i] = instance.value(i);
    }
    return new DigitPlotFrame(_id, feature, subspace);      
  } 
}

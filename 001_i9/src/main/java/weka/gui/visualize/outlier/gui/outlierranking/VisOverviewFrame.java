/*
 * Shows one small plot per outlier ranking and lets the user pick plots by left-clicking them,
 * then opens a detailed OutlierRankingVis for the picked rankings. The constructor builds one
 * PointsetPlot per ranking into the inherited _plots list. createOverviewPanel wraps a plot in a
 * blue-bordered panel that listens for clicks. A click toggles the panel's selection: its border
 * turns red and its title, ranking, instances and explanators are appended to parallel selected
 * lists, and a second click removes them. The "Show plot" action is enabled only while something
 * is selected and opens one view for one ranking, a combined view for two to eight, or an error
 * dialog beyond that.
 */
package weka.gui.visualize.outlier.gui.outlierranking;

import i9.subspace.base.rankings.OutlierRanking;

import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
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
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import weka.core.Instances;
import weka.gui.visualize.outlier.OutlierRankingVis;
import weka.gui.visualize.outlier.gui.VisOverview;
import weka.gui.visualize.outlier.plotter.PointsetPlot;
import weka.gui.visualize.outlier.plotter.data.Pointset;

public final class VisOverviewFrame extends VisOverview {
  private static final long serialVersionUID = 1L;
  /**
   * Panel indexes in click order; position i here matches position i in every _selected list and
   * in selectedExplanators.
   */
  private ArrayList<Integer> _selectedOrder = new ArrayList<Integer>();
  /**
   * Indexed like _titles: entry i of _rankings, _instances and explanators belongs to the panel at
   * position i.
   */
  private ArrayList<OutlierRanking> 						_rankings 				= null;
  private ArrayList<Instances>  							_instances 				= null;
  
	private ArrayList<ExplanatorsStorage>					explanators				= null;
	private ArrayList<ExplanatorsStorage>					selectedExplanators		= new ArrayList<ExplanatorsStorage>();

  private HashMap<Integer,Integer> 						_selectedPanels		 	= new HashMap<Integer,Integer>();
  private ArrayList<String> 									_selectedTitles 		= new ArrayList<String>();
  private ArrayList<OutlierRanking>						_selectedRankings 	= new ArrayList<OutlierRanking>();
  private ArrayList<Instances>  							_selectedInstances 	= new ArrayList<Instances>();	

  public VisOverviewFrame(final String title, final ArrayList<String> titles, final ArrayList<OutlierRanking> rankings, final ArrayList<Instances> instances, ArrayList<ExplanatorsStorage> explanators) {
    super(title,titles);    
    
    // Instance field initializers run after super() returns and before this body, so showPlot is
    // already assigned here.
    final JButton showPlotButton = new JButton(showPlot);
    final Container container = this.getContentPane();
    
    this.explanators = explanators;
    this._rankings  				= rankings;
    this._instances  				= instances;
       
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    this.setResizable(false);
    this.setLocationByPlatform(true); 
    
    this.createOverviewPlots(rankings, instances);
    container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
    
    showPlotButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    container.add(showPlotButton);
    
    this.createRootPane();
    this.pack();
  }  
  
  private void createOverviewPlots(final ArrayList<OutlierRanking> rankings, final ArrayList<Instances>  instances)
  {
    // The three lists are walked in lockstep, so titles and instances need at least as many
    // elements as rankings, or next() throws NoSuchElementException.
    final Iterator<Instances> instancesIt = instances.iterator();
    final Iterator<String> titlesIt = this._titles.iterator();
    
    final Container overview = new Container();
    overview.setLayout(new BoxLayout(overview, BoxLayout.X_AXIS));
    
    for (final Iterator<OutlierRanking> rankingsIt = rankings.iterator(); rankingsIt.hasNext();)
    {
      this.addOverviewPlot(titlesIt.next(), rankingsIt.next(), instancesIt.next());
    }   
  }

  private void addOverviewPlot(final String title, final OutlierRanking outlierRanking, final Instances instances)
  {
    final Pointset pointset = new Pointset(title, outlierRanking, instances, true, 0, null);
    pointset.setDrawLines(true);
    // The x axis counts ranked objects and the y axis shows each object's ranking value.
    final PointsetPlot plot = new PointsetPlot(pointset, "no. of ranked objects", "ranking value", false, true);
    this._plots.add(plot);
  }
  
  private final Action showPlot = new AbstractAction("Show plot")
  {
    private static final long serialVersionUID = 1L;
    
    {
      // Starts disabled; addPanelBehavior enables it once a panel is selected.
      this.setEnabled(false);
    }
    
    public void actionPerformed(final ActionEvent e){
      						
      // Only the single-ranking view receives explanator storage, taken from the one selected
      // entry; the multi-ranking view gets none.
      if (_selectedRankings.size() == 1) 
      {
      	ExplanatorsStorage eS = null;
      	if(!VisOverviewFrame.this.selectedExplanators.isEmpty()){
      		eS = VisOverviewFrame.this.selectedExplanators.get(0);
      	}      		       	
        new OutlierRankingVis(_selectedTitles.get(0), _selectedRankings.get(0), _selectedInstances.get(0),eS);
      }
      else if (_selectedRankings.size() < 9) 
      {
        new OutlierRankingVis(_selectedTitles,_selectedRankings,_selectedInstances);
      }
      else
      {
        JOptionPane.showMessageDialog(null, "It's only possible to show 8 graphs in one plot.", "ERROR: Too many graphs selected!", JOptionPane.ERROR_MESSAGE);
      }
    }
  };
  
  protected JPanel createOverviewPanel(final PointsetPlot plot, final int panelWidth) {
    final PlotPanel plotPanel = new PlotPanel(plot, panelWidth, panelWidth);
    
    final JPanel panel = new JPanel();
    panel.add(plotPanel);
    panel.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
    panel.addMouseListener(new PanelMouseAdapter());
    plotPanel.deactivatePopupMenu();
    
    return panel; 
  }
  
  private class PanelMouseAdapter extends MouseAdapter
  {    
    public PanelMouseAdapter()
    {      
    }
    
    public void mouseClicked(final MouseEvent e){      
      // The equality test accepts only a plain left click; with shift or ctrl held the modifier
      // bits differ, so the click is ignored.
      if (e.getModifiers() == InputEvent.BUTTON1_MASK)
      {
        final Object source = e.getSource();
        if (source instanceof JPanel)
        {
          final JPanel srcPanel 	= (JPanel)source;
          // The panel's position in the inherited _panels list is used directly as its index into
          // _titles, _rankings, _instances and explanators.
          final int index 				= _panels.indexOf(source);
          addPanelBehavior(srcPanel, index);
        }     
      }
    }
    
    private void addPanelBehavior(final JPanel srcPanel, final int index)
    {
      // _selectedPanels is used as a set with key equal to value. The selected lists keep click
      // order, and _selectedOrder records which panel index each position holds, so entries are
      // removed by position.
      if (_selectedPanels.containsKey(index))
      {
        srcPanel.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
        // Example: selecting panels 3, 0 and 5 gives _selectedOrder [3, 0, 5]; clicking panel 0
        // again finds pos 1, and since pos is an int, each ArrayList.remove drops position 1,
        // leaving [3, 5].
        final int pos = _selectedOrder.indexOf(index);
        _selectedOrder.remove(pos);
        _selectedTitles.remove(pos);
        _selectedRankings.remove(pos);
        _selectedInstances.remove(pos);
        VisOverviewFrame.this.selectedExplanators.remove(pos);
        // On the HashMap, index is boxed and removed as a key.
        _selectedPanels.		remove(index);      
      }
      else
      {
        srcPanel.setBorder(BorderFactory.createLineBorder(Color.red, 2));
        _selectedTitles.		add(VisOverviewFrame.this._titles	.get(index));
        _selectedRankings.	add(VisOverviewFrame.this._rankings.get(index));
        _selectedInstances.	add(VisOverviewFrame.this._instances.get(index));
        // Requires explanators to hold an entry at every panel index.
        VisOverviewFrame.this.selectedExplanators.add(VisOverviewFrame.this.explanators.get(index));       
        _selectedPanels.		put(index, index);
        _selectedOrder.add(index);
      }
      
      // Keeps the button enabled exactly while at least one panel is selected.
      if (_selectedPanels.size() > 0)
      {
        VisOverviewFrame.this.showPlot.setEnabled(true);
      } else
      {
        VisOverviewFrame.this.showPlot.setEnabled(false);
      }
    }    
  }
}

package weka.gui.visualize.mcexplorer.gui;

import i9.subspace.base.concepts.Concept;
import i9.subspace.base.concepts.ConceptCluster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import weka.gui.visualize.mcexplorer.ClusterPlotterFactory;
import weka.gui.visualize.plotter.Plot;
import weka.gui.visualize.plotter.extensions.SpotHighlighter;
import weka.gui.visualize.plotter.gui.PlotPanel;
import weka.gui.visualize.plotter.legends.GradientLegendPanel;

/**
 * Class handles plotting clustering graphs and provides interaction
 * with the plot panels. 
 * The class also opens the {@link ElementsFrame} on user request. 
 */
public class ClusterFrame extends JFrame implements ItemListener{
	private static final long serialVersionUID = 4799609999716815770L;
	
	/* first concept */
	private final Concept concept1;
	/* second concept */
	private final Concept concept2;
	/* factory creating plot panels for the clusterings */
	private final ClusterPlotterFactory plotterFactory;
	/* legend showing the color gradient used for the cluster 
	 * dimensionality */
	private final Container legend = new Container();
	/* panel containing the plot panels */
	private final JScrollPane plotOut = new JScrollPane();
	/* checkbox creating and disabling a plot based on objects */
	private final JCheckBox objectsCB = new JCheckBox("objects");
	/* checkbox creating and disabling a plot based on dimensions */
	private final JCheckBox dimensionsCB = new JCheckBox("dimensions");
	/* checkbox creating and disabling a plot based on both, objects 
	 * and dimensions */
	private final JCheckBox bothCB = new JCheckBox("both");
	/* buttons created for each checkbox allowing the synchronization of 
	 * every plot based on objects, dimensions and both respectively 
	 * and the button allowing no synchronization of plots */
	private final HashMap<String, JRadioButton> syncButtons = new HashMap<String, JRadioButton>(4);
	/* HashMap holding all currently visible plots
	 * ObjectsPlot is located at "objects"
	 * DimensionsPlot is located at "dimensions"
	 * BothPlot is located at "both" */
	private final HashMap<String, List<PlotPanel>> plots = 
			new HashMap<String, List<PlotPanel>>();
	/* list holding the two plots that are allowed to be synchronized */
	private List<Plot> syncWith = null;
	/* list holding all highlighters that have been used for a selection */
	private final List<SpotHighlighter> highlighters = new LinkedList<SpotHighlighter>();
	/* Map allowing to keep track of plots and the clusters selected
	 * in them. The map is updated whenever a highlighter
	 * action is performed. */
	private final HashMap<Plot, List<ConceptCluster>> selectedClusters= 
			new HashMap<Plot, List<ConceptCluster>>();
	
	/**
	 * Opens the frame immediately, but nothing is plotted yet: createPlots runs only when a
	 * checkbox changes state.
	 */
	public ClusterFrame(Concept concept1, Concept concept2) {
		super("Exploring Clusters");
		
		// These layout helpers run before the concept fields are assigned. They only touch fields
		// that already have initializers, including the showElements action.
		JPanel legendPanel = legenPanelLayout();
		JPanel configPanel = configPanelLayout();
		JPanel topPanel = topPanelLayout(legendPanel, configPanel);
		JPanel buttonPanel = buttonPanelLayout();
		JPanel outPanel = outPanelLayout();
		
		this.concept1 = concept1;
		this.concept2 = concept2;
		
		// The first size argument grows with the larger cluster count. Concepts with 3 and 5
		// clusters give 100*5-1 = 499, and two concepts without clusters give -1.
		this.plotterFactory = new ClusterPlotterFactory(
				this, 
				100*Math.max(
						concept1.getConceptClusters().size(), 
						concept2.getConceptClusters().size()
				)-1, 
				100);
		
		mainPanelLayout(topPanel, outPanel, buttonPanel);
		// Listeners are attached only after layout, so selecting "no sync" during setup fires no
		// item event.
		configureCheckBoxes();
		// Must follow configPanelLayout, which fills syncButtons through createSyncButtons; this
		// loop walks that map.
		configureRadioButtons();
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}
	
	/**
	 * Method layouts the panel, where the legend is located.
	 * 
	 * @return panel holding the legend
	 */
	private JPanel legenPanelLayout(){
		JPanel panel = new JPanel();
		
		this.legend.setLayout(new BorderLayout());
		panel.setLayout(new BorderLayout());
		panel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Cluster dimensionallity"), 
						BorderFactory.createEmptyBorder(0, 5, 5, 5))
		);
		panel.add(this.legend, BorderLayout.CENTER);
		// Preferred and maximum size are equal so the vertical BoxLayout in the top panel does not
		// stretch the legend.
		panel.setPreferredSize(new Dimension(350, 50));
		panel.setMaximumSize(new Dimension(350, 50));
		
		return panel;
	}
	
	/**
	 * Method layouts the panel, where the checkboxes allowing to 
	 * switch between different computations of plots are located
	 * and the radio buttons allowing synchronization between opened
	 * plots are located.
	 * 
	 * @return panel holding checkboxes and radio buttons
	 */
	private JPanel configPanelLayout(){
		JPanel panel = new JPanel();
		Container container = new Container();
		// Must run before the columns below, which fetch the buttons from syncButtons by key.
		createSyncButtons();
				
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Used information"), 
				BorderFactory.createEmptyBorder(0, 5, 5, 5))
		);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		// This empty spacer is the size of a checkbox, so "no sync" sits level with the sync
		// buttons under the checkboxes.
		container.add(Box.createRigidArea(this.objectsCB.getPreferredSize()));
		container.add(this.syncButtons.get("no"));
		panel.add(container);
		
		container = new Container();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		container.add(this.objectsCB);
		container.add(this.syncButtons.get("objects"));
		panel.add(container);
		
		container = new Container();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		container.add(this.dimensionsCB);
		container.add(this.syncButtons.get("dimensions"));
		panel.add(container);
		
		container = new Container();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		container.add(this.bothCB);
		container.add(this.syncButtons.get("both"));
		panel.add(container);
		
		return panel;
	}
	
	/**
	 * Create the Swing JRadioButtons allowing to synchronize 
	 * the plots of one kind.
	 */
	private void createSyncButtons(){
		ButtonGroup group = new ButtonGroup();
		JRadioButton noSync = new JRadioButton("no sync");
		JRadioButton objects = new JRadioButton("sync");
		JRadioButton dimensions = new JRadioButton("sync");
		JRadioButton both = new JRadioButton("sync");
		
		noSync.setSelected(true);
		// These names equal the plots keys and the checkbox texts. itemStateChanged finds a
		// button's plots by name because all three share the text "sync". "no sync" has no name
		// and is recognised by its text.
		objects.setName("objects");
		dimensions.setName("dimensions");
		both.setName("both");
		
		this.syncButtons.put("no", noSync);
		this.syncButtons.put("objects", objects);
		this.syncButtons.put("dimensions", dimensions);
		this.syncButtons.put("both", both);
		
		// With one group, selecting any button deselects the previous one, and both changes reach
		// itemStateChanged.
		group.add(noSync);
		group.add(objects);
		group.add(dimensions);
		group.add(both);
	}
	
	/**
	 * Method layouts the legendPanel and configPanel in
	 * a horizontal split. 
	 * 
	 * @return the top panel container splitting the frame
	 * in a legend part and config part.
	 */
	private JPanel topPanelLayout(JPanel legendPanel, JPanel configPanel){
		JPanel panel = new JPanel();
		JPanel left = new JPanel();
		
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		left.add(legendPanel);
		
		panel.setLayout(new BorderLayout());
		panel.add(left, BorderLayout.WEST);
		panel.add(configPanel, BorderLayout.EAST);
		
		return panel;
	}
	
	/**
	 * Method layouts panel containing the show elements button at the bottom
	 * of the frame.
	 * 
	 * @return panel with the show elements button
	 */
	private JPanel buttonPanelLayout(){
		JButton showElements = new JButton(this.showElements);
		JPanel panel = new JPanel();
		
		panel.setBorder(BorderFactory.createEmptyBorder());		
		panel.setLayout(new BorderLayout());
		panel.add(showElements, BorderLayout.EAST);

		return panel;
	}
	
	/* Action for the show elements button located at the 
	 * bottom of the frame. The button is activated once
	 * a cluster selection has been recorded. Once clicked, the
	 * ElementsFrame opens for the marked clusters. */
	private final Action showElements = new AbstractAction("show elements"){
		private static final long serialVersionUID = -7903304209470680616L;
		
		{
			// Stays disabled until setHighlightedClusters records a selection.
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent event){
			List<ConceptCluster> clusters1, clusters2;
			
			/* get marked clusters of both plots */
			clusters1 = getClusters(concept1);
			// Plots are matched to a concept by title, so each list merges that concept's
			// selections from every plot kind.
			clusters2 = getClusters(concept2);
				
			// Only copies of the marked lists are handed over; selectedClusters itself is not
			// cleared here.
			new ElementsFrame(concept1, concept2, clusters1, clusters2);
			
			/* reset highlighting, since the marked clusters already have been 
			 * sent to the ElementsFrame */
			if(!highlighters.isEmpty())
				for(SpotHighlighter h: highlighters)
					h.resetHighlighting();
			else
				return;
		}
		
		/**
		 * Method is used to get all marked clusters
		 * 
		 * @param concept the concept whose plots are searched
		 * for marked clusters
		 * @return list of clusters that have been marked by 
		 * the user
		 */
		private List<ConceptCluster> getClusters(Concept concept){
			// A cluster marked in several plots is listed once.
			List<ConceptCluster> clusters = new LinkedList<ConceptCluster>();
			
			for(Plot p: selectedClusters.keySet())
				/* all clusters in map are selected by the user */
				if(p.getTitle().equals(concept.getName()))
					for(ConceptCluster c: selectedClusters.get(p))
						if(!clusters.contains(c))
							clusters.add(c);
			
			return clusters;
		}
	};
	
	/**
	 * Method layouts the panel containing all inserted plots
	 * in a scroll pane.
	 * 
	 * @return panel used for plot ouput
	 */
	private JPanel outPanelLayout(){
		JPanel panel = new JPanel();
		this.plotOut.setPreferredSize(new Dimension(400, 400));
		
		panel.setLayout(new BorderLayout());
		panel.add(this.plotOut, BorderLayout.CENTER);

		return panel;
	}
	
	/**
	 * Method layouts the main panel splitting the frame from 
	 * top (legend and config panel), center (plot output panel)
	 * to bottom (show elements button panel).
	 * 
	 * @param topPanel panel located at the top
	 * @param outPanel panel located in the center
	 * @param buttonPanel panel located at the bottom
	 */
	private void mainPanelLayout(
			JPanel topPanel, JPanel outPanel, JPanel buttonPanel
	){
		
		this.setLayout(new BorderLayout());
		this.add(topPanel, BorderLayout.NORTH);
		this.add(outPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Method activates the ItemListener for the three checkboxes
	 */
	private void configureCheckBoxes(){
		this.objectsCB.addItemListener(this);
		this.dimensionsCB.addItemListener(this);
		this.bothCB.addItemListener(this);
	}
	
	/**
	 * Method activates the ItemListener for every radio button.
	 */
	private void configureRadioButtons(){
		for(JRadioButton b: this.syncButtons.values()){
			b.addItemListener(this);
			/* by default only the "no sync" button is enabled; the other
			 * sync buttons are enabled once their checkbox is selected */
			b.setEnabled(b.equals(this.syncButtons.get("no")));
		}
	}
	
	/**
	 * Method is used to create all currently requested plots 
	 * using the checked checkboxes. The plots are then inserted 
	 * into the output panel.
	 */
	private void createPlots(){
		// Neither pane has components until a kind is added, so with nothing checked an empty pane
		// is shown.
		JSplitPane firstContainer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		JSplitPane secondContainer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		List<PlotPanel> plotPanels = null;
		int plotCount = 0;
				
		if(this.objectsCB.isSelected()){
			JPanel panel = new JPanel();
			
			panel.setBorder(BorderFactory.createTitledBorder(
					"Computation based on object information")
			);
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.setBackground(Color.WHITE);

			// Plots are cached per kind and reused. The entry is removed when its checkbox is
			// unchecked, so re-checking recomputes with the current syncWith.
			if(this.plots.get("objects") == null){
				plotPanels = this.plotterFactory.computeObjectsPlot(
						this.concept1, this.concept2, this.syncWith
				);
				this.plots.put("objects", plotPanels);
			} else
				plotPanels = this.plots.get("objects");
			
			// The two panels of the kind are stacked vertically in its titled panel.
			panel.add(plotPanels.get(0));
			panel.add(plotPanels.get(1));
			
			firstContainer = new JSplitPane(
					JSplitPane.HORIZONTAL_SPLIT, panel, null
			);
			
			plotCount++;
		}		
		
		if(this.dimensionsCB.isSelected()){
			JPanel panel = new JPanel();
			
			panel.setBorder(BorderFactory.createTitledBorder(
					"Computation based on dimensions information")
			);
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.setBackground(Color.WHITE);
			
			if(this.plots.get("dimensions") == null){
				plotPanels = this.plotterFactory.computeDimensionsPlot(
						this.concept1, this.concept2, this.syncWith
				);
				this.plots.put("dimensions", plotPanels);
			} else 
				plotPanels = this.plots.get("dimensions");
			
			panel.add(plotPanels.get(0));
			panel.add(plotPanels.get(1));
			
			// Keeps whatever the objects step put on the left, possibly nothing, and places
			// dimensions on the right.
			firstContainer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
					firstContainer.getLeftComponent(), panel);
		
			plotCount++;
		}	
		
		if(this.bothCB.isSelected()){
			JPanel panel = new JPanel();
			
			panel.setBorder(BorderFactory.createTitledBorder(
					"Computation based on all information")
			);
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.setBackground(Color.WHITE);
			
			if(this.plots.get("both") == null){
				plotPanels = this.plotterFactory.computeBothPlot(
						this.concept1, this.concept2, this.syncWith
				);
				this.plots.put("both", plotPanels);
			} else
				plotPanels = this.plots.get("both");
			
			panel.add(plotPanels.get(0));
			panel.add(plotPanels.get(1));
			
			// When dimensions is present, both nests a second split into the right side: objects |
			// (dimensions | both).
			if(firstContainer.getRightComponent() != null){
				secondContainer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
						firstContainer.getRightComponent(), panel);
				
				firstContainer = new JSplitPane(
						JSplitPane.HORIZONTAL_SPLIT, 
						firstContainer.getLeftComponent(), 
						secondContainer);				
			} else 
				firstContainer = new JSplitPane(
						JSplitPane.HORIZONTAL_SPLIT, 
						firstContainer.getLeftComponent(), panel);	
			
			plotCount++;
		}
		
		// secondContainer is shown only when all three kinds are checked; setting it otherwise has
		// no visible effect.
		firstContainer.setBackground(Color.WHITE);
		secondContainer.setBackground(Color.WHITE);
		
		/* plotPanels is null if no plot is selected */
		if(plotPanels != null){
			// All sizes use the minimum width of the last kind built. With a minimum width of 200
			// and three kinds, the outer pane gets 400*3 = 1200, the inner one 800, and each
			// divider sits at 400.
			firstContainer.setPreferredSize(
					new Dimension(
							(plotPanels.get(0).getMinimumSize().width*2)*plotCount, 
							firstContainer.getPreferredSize().height
					)
			);
			secondContainer.setPreferredSize(
					new Dimension(
							(plotPanels.get(0).getMinimumSize().width*2)*(plotCount-1), 
							secondContainer.getPreferredSize().height
					)
			);
			
			firstContainer.setDividerLocation(plotPanels.get(0).getMinimumSize().width*2);
			secondContainer.setDividerLocation(plotPanels.get(0).getMinimumSize().width*2);
		}
		
		this.plotOut.setViewportView(firstContainer); 
		// Rebuilt after every plot change, reading gradient and range from the factory.
		fillLegend();
	}
	
	/**
	 * Method is used to create and set the legend panel.
	 */
	private void fillLegend(){
		this.legend.removeAll();
		this.legend.add(
				new GradientLegendPanel(
						this.plotterFactory.getGradient(), 
						this.plotterFactory.getDimMin(), 
						this.plotterFactory.getDimMax()
				), 
				BorderLayout.CENTER
		);
		this.legend.validate();
	}
	
	@Override
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getItemSelectable();
		
		if(source instanceof JCheckBox  && ((JCheckBox) source).isEnabled()){
			JCheckBox box = (JCheckBox)source;
			// Checkbox texts equal the syncButtons keys, which finds the sync button belonging to
			// this kind.
			JRadioButton sync = this.syncButtons.get(box.getText());
			sync.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
			
			/*sync button is disabled*/
 			if(event.getStateChange() == ItemEvent.DESELECTED){
 				if(sync.isSelected()) /* Don't leave sync settings open */
	 				this.syncButtons.get("no").setSelected(true);
 				// Removed only after switching to "no sync". That switch fires a DESELECTED event
 				// for this sync button, and that event still needs the button's entry in plots.
 				List<PlotPanel> discarded = this.plots.remove(box.getText());
 				if(discarded != null)
 					for(PlotPanel p: discarded)
 						this.selectedClusters.remove(p.getPlot());
 			}
 			createPlots();
 		} else if (source instanceof JRadioButton){
 			// Any change of "no sync", selected or deselected, clears sync. When another button is
 			// chosen, this runs first and the new button's SELECTED event then sets sync again.
 			if(((JRadioButton)source).getText().equals("no sync")){
				this.plotterFactory.resetSync();
				this.syncWith = null;
				return;
			}
 			
 			/* Only works if we actually do have a plot already */
			if(!this.plots.isEmpty()){
				List<Plot> tmp = new LinkedList<Plot>();
				String name = ((JRadioButton)source).getName();
				
				// A sync button is enabled only while its checkbox is checked, so its kind is in
				// plots. Both SELECTED and DESELECTED events get here and are passed on as the
				// flag.
				tmp.add(this.plots.get(name).get(0).getPlot());
				tmp.add(this.plots.get(name).get(1).getPlot());
				this.syncWith = tmp;
				this.plotterFactory.setSyncWith(
						this.syncWith, 
						event.getStateChange() == ItemEvent.SELECTED
			    );
			}
 		}
	}
	
	/**
	 * Method records a cluster selection made in a plot.
	 * The highlighted clusters are recorded in order to send them
	 * to the ElementsFrame if the user wants to visualise the 
	 * elements of the clusters.
	 * 
	 * @param highlighter used to highlight a subset of clusters.
	 * @param plot the plot in which the selection was made.
	 * @param clusters the selected clusters.
	 */
	public void setHighlightedClusters(
			SpotHighlighter highlighter, Plot plot, List<ConceptCluster> clusters
	){
		// A later selection in the same plot replaces the earlier list.
		this.selectedClusters.put(plot, clusters);
		
		if(!this.highlighters.contains(highlighter))
			this.highlighters.add(highlighter);
		
		// An empty list still counts as an entry, so once any plot has reported a selection the
		// button stays enabled.
		this.showElements.setEnabled(!this.selectedClusters.isEmpty());
	}
}

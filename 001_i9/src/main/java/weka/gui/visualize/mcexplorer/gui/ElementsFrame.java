/*
 * Opens a window showing the elements of the clusters selected in two concepts. An
 * ElementsPlotterFactory builds one plot from both concepts and their selected cluster lists, and
 * a scroll pane holds it. A top panel lists each concept's name with the names of its selected
 * clusters. The constructor builds all of this, then packs and shows the frame itself, so callers
 * only need to construct it.
 */
package weka.gui.visualize.mcexplorer.gui;

import i9.subspace.base.concepts.Concept;
import i9.subspace.base.concepts.ConceptCluster;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import weka.gui.visualize.mcexplorer.ElementsPlotterFactory;

/**
 * Class visualizes the elements of several selected clusters.
 */
public class ElementsFrame extends JFrame {
	private static final long serialVersionUID = -231092519100936574L;
	
	private final ElementsPlotterFactory factory;
	
	public ElementsFrame(
			Concept concept1, Concept concept2, 
			List<ConceptCluster> selectedClusters1, List<ConceptCluster> selectedClusters2
	) {
		super("Exploring Elements");
		this.factory = new ElementsPlotterFactory();
		
		// The factory result is wrapped in a scroll pane, so a plot larger than the 400x300
		// preferred size can be scrolled.
		JScrollPane pane = new JScrollPane(
				this.factory.computePlot(
						concept1, concept2, selectedClusters1, selectedClusters2
				)
		);
		JPanel topPanel = topPanelLayout(
				concept1, concept2, selectedClusters1, selectedClusters2
		);

		setLayout(new BorderLayout());
		pane.setPreferredSize(new Dimension(400, 300));
		add(topPanel, BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);
		// Holds the frame in a final local so the anonymous window listener below can dispose it
		// on close.
		final JFrame tmp = this;
		
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosed(WindowEvent e) {
				super.windowClosed(e);
				tmp.dispose();
				System.gc(); /* collect heap */
			}
			
			@Override
			public void windowOpened(WindowEvent e) {
				super.windowOpened(e);
				System.gc(); /* collect heap */
			}
		});
		
		pack();
		setVisible(true);
	}
	
	private JPanel topPanelLayout(
			Concept concept1, Concept concept2, 
			List<ConceptCluster> selectedClusters1, List<ConceptCluster> selectedClusters2
	){
		JPanel panel = new JPanel();
		
		panel.setBorder(BorderFactory.createTitledBorder(
				"Selected concepts and clusters")
		);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// A concept gets a label only if its list is non-empty, so a concept with no selected
		// clusters adds no line.
		if(!selectedClusters1.isEmpty())
			panel.add(new JLabel(createString(concept1, selectedClusters1)));
		if(!selectedClusters2.isEmpty())
			panel.add(new JLabel(createString(concept2, selectedClusters2)));
		
		return panel;
	}
	
	private String createString(Concept concept, List<ConceptCluster> clusters){
		String s = concept.getName() + ": ";
		
		for(ConceptCluster c: clusters)
			s += c.getName() +", ";
		/* drop the trailing separator */
		s = s.substring(0, s.length()-2);
		return s;
	}
}

package weka.gui.explorer.coda;

import i9.subspace.base.concepts.Concept;
import i9.subspace.base.concepts.ConceptCluster;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import weka.gui.visualize.mcexplorer.gui.ClusterFrame;
import weka.gui.visualize.mcexplorer.gui.ElementsFrame;

/**
 * Analysis of the concepts chosen in the {@link DeterminationPanel}: their clusters in a
 * {@link ClusterTree}. For two concepts, "Compare clusterings" opens the {@link ClusterFrame}
 * and "Show elements" the {@link ElementsFrame} of the ticked clusters.
 */
public class AnalysisPanel extends JPanel {

	private static final long serialVersionUID = -2410279815391650311L;

	/** The concepts whose clusters are shown. */
	protected List<Concept> m_Concepts = new ArrayList<Concept>();

	/** The ticked clusters of each concept. */
	protected HashMap<Concept, List<ConceptCluster>> m_SelectedClusters = new HashMap<Concept, List<ConceptCluster>>();

	/** Holds the cluster tree. */
	protected JScrollPane m_TreePane = new JScrollPane();

	/** Opens the ClusterFrame of the two concepts. */
	protected JButton m_CompareBut = new JButton("Compare clusterings");

	/** Opens the ElementsFrame of the ticked clusters. */
	protected JButton m_ElementsBut = new JButton("Show elements");

	public AnalysisPanel() {
		m_CompareBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ClusterFrame(m_Concepts.get(0), m_Concepts.get(1));
			}
		});
		m_ElementsBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ElementsFrame(m_Concepts.get(0), m_Concepts.get(1), getSelectedClusters(m_Concepts.get(0)),
						getSelectedClusters(m_Concepts.get(1)));
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(m_CompareBut);
		buttons.add(m_ElementsBut);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Analysis: clusters of the chosen concepts"));
		add(m_TreePane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setConcepts(m_Concepts);
	}

	/**
	 * Shows the clusters of concepts; the ticks of clusters of concepts still shown stay.
	 */
	public void setConcepts(List<Concept> concepts) {
		m_Concepts = new ArrayList<Concept>(concepts);
		m_SelectedClusters.keySet().retainAll(m_Concepts);
		ClusterTree tree = new ClusterTree(this, new DefaultMutableTreeNode(), m_Concepts);
		tree.updateCheckBoxes(m_SelectedClusters);
		m_TreePane.setViewportView(tree);
		m_CompareBut.setEnabled(m_Concepts.size() == 2);
		m_ElementsBut.setEnabled(m_Concepts.size() == 2);
	}

	/**
	 * @return the ticked clusters of concept
	 */
	public List<ConceptCluster> getSelectedClusters(Concept concept) {
		List<ConceptCluster> clusters = m_SelectedClusters.get(concept);
		return clusters == null ? new ArrayList<ConceptCluster>() : new ArrayList<ConceptCluster>(clusters);
	}

	/**
	 * Records a ticked cluster.
	 * 
	 * @return true, the tick stays
	 */
	public boolean addSelectedCluster(Concept concept, ConceptCluster cluster) {
		if (!m_SelectedClusters.containsKey(concept))
			m_SelectedClusters.put(concept, new ArrayList<ConceptCluster>());
		if (!m_SelectedClusters.get(concept).contains(cluster))
			m_SelectedClusters.get(concept).add(cluster);
		return true;
	}

	/**
	 * Forgets an unticked cluster.
	 */
	public void removeSelectedCluster(Concept concept, ConceptCluster cluster) {
		if (m_SelectedClusters.containsKey(concept))
			m_SelectedClusters.get(concept).remove(cluster);
	}
}

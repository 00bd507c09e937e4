package weka.gui.explorer.coda;

import i9.subspace.base.concepts.Concept;
import i9.subspace.base.concepts.ConceptCluster;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Determination of the concepts to analyse: the concepts found in the data, in a
 * {@link ConceptTree}. The ticked concepts go to the {@link AnalysisPanel}.
 */
public class DeterminationPanel extends JPanel {

	private static final long serialVersionUID = 6100784185683920733L;

	/** Receives the ticked concepts. */
	protected AnalysisPanel m_AnalysisPanel;

	/** The ticked concepts, in the order of ticking. */
	protected List<Concept> m_SelectedConcepts = new ArrayList<Concept>();

	/** Holds the concept tree. */
	protected JScrollPane m_TreePane = new JScrollPane();

	public DeterminationPanel(AnalysisPanel analysisPanel) {
		m_AnalysisPanel = analysisPanel;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Determination: concepts"));
		add(m_TreePane, BorderLayout.CENTER);
	}

	/**
	 * Lists the concepts, none of them ticked.
	 */
	public void setConcepts(List<Concept> concepts) {
		m_SelectedConcepts.clear();
		m_AnalysisPanel.setConcepts(m_SelectedConcepts);
		m_TreePane.setViewportView(new ConceptTree(this, new DefaultMutableTreeNode(), concepts,
				new ArrayList<ConceptCluster>()));
	}

	public void addSelectedConcept(Concept concept) {
		m_SelectedConcepts.add(concept);
		m_AnalysisPanel.setConcepts(m_SelectedConcepts);
	}

	public void removeSelectedConcept(Concept concept) {
		m_SelectedConcepts.remove(concept);
		m_AnalysisPanel.setConcepts(m_SelectedConcepts);
	}
}

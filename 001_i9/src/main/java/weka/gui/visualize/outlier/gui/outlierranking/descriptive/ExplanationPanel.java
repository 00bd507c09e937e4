/*
 * Shows one row per explanator held in the ExplanatorsStorage: a checkbox named after the
 * explanator and, beside it, a panel with that explanator's result for the current ranking object.
 * A result is shown either as the explanator's own panel or, when it gives none, as read-only
 * wrapped text in a scroll pane. Three maps keyed by the row panel record the explanator, the text
 * area or the specific panel of each row. updateInstance uses these maps to refill each row in
 * place when another ranking object is selected.
 */
package weka.gui.visualize.outlier.gui.outlierranking.descriptive;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;

import ipd.outlier.explanation.OutlierExplanation;
import ipd.outlier.explanation.OutlierExplanator;
import ipd.outlier.explanation.base.ExplanatorsStorage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import weka.core.Instances;

public class ExplanationPanel extends JPanel {

	private static final long serialVersionUID = -8470124434295706417L;

	private Instances instances;
	private RankingObject rankObj;
	private OutlierRanking ranking;

	private ExplanatorsStorage explanatorStorage;

	private JPanel explanationsTextAreaPanel = new JPanel();

	private HashMap<JPanel, OutlierExplanator> panelExpl = new HashMap<JPanel, OutlierExplanator>();
	private HashMap<JPanel, JTextArea> panelTextArea = new HashMap<JPanel, JTextArea>();
	private HashMap<JPanel, JPanel> panelSpecificPanel = new HashMap<JPanel, JPanel>();

	public ExplanationPanel(RankingObject rankObj, Instances instances, ExplanatorsStorage eS, OutlierRanking ranking) {

		this.instances = instances;
		this.rankObj = rankObj;
		explanatorStorage = eS;
		this.ranking = ranking;
		this.createPanel();
	}

	private void createPanel() {

		// One grid row per explanator with two columns, checkbox then panel; updateInstance relies
		// on this order to find the panels at odd component indices.
		explanationsTextAreaPanel.setLayout(new GridLayout(explanatorStorage.getExplanators().size(), 2));
		explanationsTextAreaPanel.setEnabled(true);

		for (OutlierExplanator ex : explanatorStorage.getExplanators()) {

			final JPanel p = makePanelPerExplanation(ex);

			final JCheckBox box = new JCheckBox(ex.getName());
			box.setSelected(true);

			box.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Unticking only hides the row's panel; its content is kept and still
					// refreshed by updateInstance.
					if (box.isSelected())
						p.setVisible(true);
					else
						p.setVisible(false);
				}
			});

			explanationsTextAreaPanel.add(box);
			explanationsTextAreaPanel.add(p);

			panelExpl.put(p, ex);

		}

		this.add(explanationsTextAreaPanel);
	}

	private JPanel makePanelPerExplanation(OutlierExplanator e) {
		OutlierExplanation expl = e.explain(rankObj, instances, ranking);
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(420, 200));

		JPanel specificPanel = expl.getPanel(e.getParameters());
		// A null panel from the explanation picks the text form; the choice made here fixes how
		// updateInstance refreshes this row later.
		if (specificPanel == null) {
			JTextArea explanation = new JTextArea();
			explanation.setEditable(false);
			explanation.setLineWrap(true);
			explanation.setColumns(49);
			explanation.setRows(10);
			// The text shown comes from another explain call with the same ranking object,
			// instances and ranking.
			String explanationString = e.explain(rankObj, instances, ranking).getSpecificExplanation();
			explanation.setText(explanationString);
			JScrollPane pane = new JScrollPane(explanation);
			p.add(pane);
			panelTextArea.put(p, explanation);
		} else {
			p.add(specificPanel);
			panelSpecificPanel.put(p, specificPanel);
		}

		return p;
	}

	public void updateInstance(RankingObject rankObj) {

		// Uses equals, so passing the object already shown returns early and keeps every row
		// unchanged.
		if (this.rankObj.equals(rankObj))
			// just update if instance has changed
			return;
		this.rankObj = rankObj;
		int element = 0;

		for (Component p : explanationsTextAreaPanel.getComponents()) {

			// Components alternate checkbox, panel, so indices 1, 3, 5 are the explanation panels;
			// with two explanators the loop visits four components and refreshes two.
			if (element % 2 == 1) {

				JPanel panel = (JPanel) p;

				OutlierExplanator ex = panelExpl.get(panel);

				// Text rows only get new text; panel rows swap out the old specific panel for a
				// new one.
				if (panelTextArea.containsKey(panel)) {

					String explanation = ex.explain(rankObj, instances, ranking).getSpecificExplanation();
					panelTextArea.get(panel).setText(explanation);

				} else {

					// The old specific panel is removed from both the row and the map before the
					// new one is added, so the row holds only one.
					panel.remove(panelSpecificPanel.get(panel));
					panelSpecificPanel.remove(panel);

					JPanel specificPanel = ex.explain(rankObj, instances, ranking).getPanel(ex.getParameters());
					panel.add(specificPanel);
					panelSpecificPanel.put(panel, specificPanel);

					// Revalidate so the row lays out the newly added child.
					panel.revalidate();

				}

			}

			element++;

		}

		this.repaint();
	}

}

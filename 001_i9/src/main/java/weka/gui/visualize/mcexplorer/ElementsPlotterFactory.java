package weka.gui.visualize.mcexplorer;

import i9.subspace.base.concepts.Concept;
import i9.subspace.base.concepts.ConceptCluster;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import weka.gui.visualize.plotter.Plot;
import weka.gui.visualize.plotter.data.AbstractBar;
import weka.gui.visualize.plotter.data.Barset;
import weka.gui.visualize.plotter.data.HorizBar;
import weka.gui.visualize.plotter.gui.PlotPanel;
import weka.gui.visualize.plotter.tooltips.TextTooltip;

/**
 * Plots the objects of selected clusters of two concepts for the ElementsFrame: one row per
 * cluster, in the colour of its concept and titled "concept: cluster", one column per object
 * of any selected cluster. The columns are ordered by the rows the objects belong to, so the
 * objects that two clusters share stand side by side.
 */
public class ElementsPlotterFactory {

	/**
	 * @return a plot panel with a row for each of clusters1 (of concept1) and clusters2 (of
	 *         concept2)
	 */
	public Component computePlot(Concept concept1, Concept concept2, List<ConceptCluster> clusters1,
			List<ConceptCluster> clusters2) {
		final List<ConceptCluster> rows = new ArrayList<ConceptCluster>(clusters1);
		rows.addAll(clusters2);
		TreeSet<Integer> objects = new TreeSet<Integer>();
		for (ConceptCluster c : rows)
			objects.addAll(c.getObjects());

		/* members of the first row first, within them members of the second row first, ... */
		final HashMap<Integer, String> membership = new HashMap<Integer, String>();
		for (Integer id : objects) {
			StringBuilder key = new StringBuilder();
			for (ConceptCluster c : rows)
				key.append(c.getObjects().contains(id) ? '0' : '1');
			membership.put(id, key.toString());
		}
		List<Integer> order = new ArrayList<Integer>(objects);
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int c = membership.get(a).compareTo(membership.get(b));
				return c != 0 ? c : a.compareTo(b);
			}
		});
		HashMap<Integer, Integer> column = new HashMap<Integer, Integer>();
		for (int i = 0; i < order.size(); i++)
			column.put(order.get(i), i);

		List<AbstractBar> bars = new ArrayList<AbstractBar>();
		for (int r = 0; r < rows.size(); r++) {
			ConceptCluster cluster = rows.get(r);
			Concept concept = r < clusters1.size() ? concept1 : concept2;
			List<Integer> columns = new ArrayList<Integer>();
			for (Integer id : cluster.getObjects())
				columns.add(column.get(id));
			Collections.sort(columns);
			/* one bar per run of neighbouring columns; the first row is drawn at the top */
			int start = 0;
			for (int i = 1; i <= columns.size(); i++) {
				if (i < columns.size() && columns.get(i) == columns.get(i - 1) + 1)
					continue;
				HorizBar bar = new HorizBar(columns.get(start), rows.size() - 1 - r, columns.get(i - 1) + 1,
						concept.getColor());
				bar.addTooltip(new TextTooltip(concept.getName() + ": " + cluster.getName() + ", " + (i - start)
						+ " of " + columns.size() + " objects"));
				if (start == 0)
					bar.setInnerTitle(concept.getName() + ": " + cluster.getName());
				bars.add(bar);
				start = i;
			}
		}
		Plot plot = new Plot("Elements", false, new Barset(bars, order.size(), rows.size(), true));
		return new PlotPanel(plot, Math.max(400, 2 * order.size() + 30), 30 * rows.size() + 30);
	}
}

package i9.subspace.osclu.EvalMetrics;

import i9.subspace.base.Cluster;
import i9.subspace.osclu.Tools.setTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import weka.core.Instances;

/**
 * F1 as P3C measures it: each found cluster is mapped to the true cluster it shares most objects
 * with (the first on a tie, none if it shares no object); the found clusters mapped to a true
 * cluster are merged, and the F1 of each true cluster against its merged cluster is averaged.
 */
public class F1_P3C implements ClusterQualityMeasure {

	private double m_F1;

	/**
	 * Without true clusters m_F1 keeps its value.
	 */
	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data) {
		// nicht moeglich ohne Klassenlabels
	}

	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data, ArrayList<Cluster> m_trueClusters) {
		List<Set<Integer>> merged = new ArrayList<Set<Integer>>();
		for (int i = 0; i < m_trueClusters.size(); i++)
			merged.add(new HashSet<Integer>());
		for (Cluster cluster : m_clusterList) {
			Set<Integer> objects = new HashSet<Integer>(cluster.m_objects);
			int best = -1;
			int bestShared = 0;
			for (int i = 0; i < m_trueClusters.size(); i++) {
				int shared = setTools.intersect(objects, new HashSet<Integer>(m_trueClusters.get(i).m_objects)).size();
				if (shared > bestShared) {
					bestShared = shared;
					best = i;
				}
			}
			if (best >= 0)
				merged.get(best).addAll(objects);
		}
		m_F1 = 0;
		for (int i = 0; i < m_trueClusters.size(); i++)
			m_F1 += F1_multiLabel.f1(m_trueClusters.get(i).m_objects, merged.get(i));
		m_F1 /= m_trueClusters.size();
	}

	public double getValue(int i) {
		return m_F1;
	}

	public String getResult() {
		return "F1 (P3C): " + m_F1 + "\n";
	}

	public String getName() {
		return "F1 as measured by P3C";
	}

	public boolean isSingleClusterResultCapable() {
		return false;
	}
}

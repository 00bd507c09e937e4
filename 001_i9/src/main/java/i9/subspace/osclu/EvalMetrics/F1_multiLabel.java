package i9.subspace.osclu.EvalMetrics;

import i9.subspace.base.Cluster;
import i9.subspace.osclu.Tools.setTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import weka.core.Instances;

/**
 * F1 of the objects of each true cluster against the found cluster that fits it best, averaged
 * over the true clusters. An object may lie in several clusters on both sides.
 */
public class F1_multiLabel implements ClusterQualityMeasure {

	private double m_F1;

	/**
	 * Without true clusters m_F1 keeps its value.
	 */
	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data) {
		// nicht moeglich ohne Klassenlabels
	}

	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data, ArrayList<Cluster> m_trueClusters) {
		m_F1 = 0;
		for (Cluster trueCluster : m_trueClusters) {
			double best = 0;
			for (Cluster cluster : m_clusterList)
				best = Math.max(best, f1(trueCluster.m_objects, cluster.m_objects));
			m_F1 += best;
		}
		m_F1 /= m_trueClusters.size();
	}

	/**
	 * @return harmonic mean of precision and recall of found against truth: 2|both| / (|truth| + |found|)
	 */
	static double f1(Collection<Integer> truth, Collection<Integer> found) {
		HashSet<Integer> t = new HashSet<Integer>(truth);
		HashSet<Integer> f = new HashSet<Integer>(found);
		return 2.0 * setTools.intersect(t, f).size() / (t.size() + f.size());
	}

	public double getValue(int i) {
		return m_F1;
	}

	public String getResult() {
		return "F1 (multi label): " + m_F1 + "\n";
	}

	public String getName() {
		return "F1 for the multi-Labeling case";
	}

	public boolean isSingleClusterResultCapable() {
		return false;
	}
}

package i9.subspace.osclu.EvalMetrics;

import i9.subspace.base.Cluster;
import i9.subspace.osclu.Tools.setTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weka.core.Instances;

/**
 * Relative non-intersecting area: (|U| - |I|) / |U| over the micro-objects (object, dimension) of
 * the found and the true clusters. A micro-object in k found and l true clusters counts max(k, l)
 * times in the union U and min(k, l) times in the intersection I. 0 is a perfect match.
 */
public class RNIA implements ClusterQualityMeasure {

	private double m_RNIA;

	/**
	 * Without true clusters m_RNIA keeps its value.
	 */
	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data) {
		// nicht moeglich ohne Klassenlabels
	}

	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data, ArrayList<Cluster> m_trueClusters) {
		int union = union(m_clusterList, m_trueClusters);
		m_RNIA = (double) (union - intersection(m_clusterList, m_trueClusters)) / union;
	}

	/**
	 * @return the micro-object (object, dimension) as one number
	 */
	static long microObject(int object, int dim) {
		return ((long) object << 32) | dim;
	}

	/**
	 * @return for each micro-object the number of clusters that hold it
	 */
	static Map<Long, Integer> count(List<Cluster> clusters) {
		Map<Long, Integer> counts = new HashMap<Long, Integer>();
		for (Cluster cluster : clusters)
			for (int d = 0; d < cluster.m_subspace.length; d++)
				if (cluster.m_subspace[d])
					for (Integer obj : cluster.m_objects) {
						Integer old = counts.get(microObject(obj, d));
						counts.put(microObject(obj, d), old == null ? 1 : old + 1);
					}
		return counts;
	}

	/**
	 * @return size of the union of the micro-objects of both clusterings, as a multiset
	 */
	static int union(List<Cluster> found, List<Cluster> truth) {
		return sum(found, truth, true);
	}

	private static int intersection(List<Cluster> found, List<Cluster> truth) {
		return sum(found, truth, false);
	}

	private static int sum(List<Cluster> found, List<Cluster> truth, boolean max) {
		Map<Long, Integer> f = count(found);
		Map<Long, Integer> t = count(truth);
		int sum = 0;
		for (Long micro : setTools.union(f.keySet(), t.keySet())) {
			int k = f.containsKey(micro) ? f.get(micro) : 0;
			int l = t.containsKey(micro) ? t.get(micro) : 0;
			sum += max ? Math.max(k, l) : Math.min(k, l);
		}
		return sum;
	}

	public double getValue(int i) {
		return m_RNIA;
	}

	public String getResult() {
		return "RNIA: " + m_RNIA;
	}

	public String getName() {
		return "Relative Non-Intersecting Area";
	}

	public boolean isSingleClusterResultCapable() {
		return false;
	}
}

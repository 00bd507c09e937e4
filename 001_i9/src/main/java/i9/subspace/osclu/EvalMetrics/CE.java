package i9.subspace.osclu.EvalMetrics;

import i9.subspace.base.Cluster;
import i9.subspace.osclu.Tools.setTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import weka.core.Instances;

/**
 * Clustering error: (|U| - D) / |U| over the micro-objects (object, dimension), where U is their
 * union as in RNIA and D the largest number of micro-objects shared by the pairs of a one-to-one
 * matching of true to found clusters (Hungarian method). 0 is a perfect match.
 */
public class CE implements ClusterQualityMeasure {

	private double m_CE;

	/**
	 * Without true clusters m_CE keeps its value.
	 */
	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data) {
		// nicht moeglich ohne Klassenlabels
	}

	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data, ArrayList<Cluster> m_trueClusters) {
		int n = Math.max(m_clusterList.size(), m_trueClusters.size());
		// shared[i][j]: micro-objects of true cluster i in found cluster j; missing clusters share 0
		int[][] shared = new int[n][n];
		for (int i = 0; i < m_trueClusters.size(); i++) {
			Set<Long> truth = microObjects(m_trueClusters.get(i));
			for (int j = 0; j < m_clusterList.size(); j++)
				shared[i][j] = setTools.intersect(truth, microObjects(m_clusterList.get(j))).size();
		}
		int union = RNIA.union(m_clusterList, m_trueClusters);
		m_CE = (double) (union - maxMatching(shared)) / union;
	}

	private static Set<Long> microObjects(Cluster cluster) {
		Set<Long> result = new HashSet<Long>();
		for (int d = 0; d < cluster.m_subspace.length; d++)
			if (cluster.m_subspace[d])
				for (Integer obj : cluster.m_objects)
					result.add(RNIA.microObject(obj, d));
		return result;
	}

	/**
	 * Hungarian method with potentials on the costs -w.
	 * @return largest sum of w over a one-to-one matching of the rows to the columns of the square w
	 */
	static int maxMatching(int[][] w) {
		int n = w.length;
		long[] u = new long[n + 1];
		long[] v = new long[n + 1];
		int[] p = new int[n + 1]; // p[j]: row matched to column j, 0 = none (1-based)
		int[] way = new int[n + 1];
		for (int i = 1; i <= n; i++) {
			p[0] = i;
			int j0 = 0;
			long[] minv = new long[n + 1];
			Arrays.fill(minv, Long.MAX_VALUE);
			boolean[] used = new boolean[n + 1];
			do {
				used[j0] = true;
				int i0 = p[j0];
				long delta = Long.MAX_VALUE;
				int j1 = 0;
				for (int j = 1; j <= n; j++) {
					if (!used[j]) {
						long cur = -w[i0 - 1][j - 1] - u[i0] - v[j];
						if (cur < minv[j]) {
							minv[j] = cur;
							way[j] = j0;
						}
						if (minv[j] < delta) {
							delta = minv[j];
							j1 = j;
						}
					}
				}
				for (int j = 0; j <= n; j++) {
					if (used[j]) {
						u[p[j]] += delta;
						v[j] -= delta;
					} else {
						minv[j] -= delta;
					}
				}
				j0 = j1;
			} while (p[j0] != 0);
			do {
				int j1 = way[j0];
				p[j0] = p[j1];
				j0 = j1;
			} while (j0 != 0);
		}
		int sum = 0;
		for (int j = 1; j <= n; j++)
			sum += w[p[j] - 1][j - 1];
		return sum;
	}

	public double getValue(int i) {
		return m_CE;
	}

	public String getResult() {
		return "CE: " + m_CE;
	}

	public String getName() {
		return "Clustering Error";
	}

	public boolean isSingleClusterResultCapable() {
		return false;
	}
}

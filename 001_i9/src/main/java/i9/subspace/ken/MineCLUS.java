package i9.subspace.ken;

import i9.subspace.base.ArffStorage;
import i9.subspace.base.Cluster;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * MineClus projected clustering. For a medoid p every point q is a transaction holding the dimensions
 * in which q lies in the hypercube of width w centred at p; the frequent itemsets (support at least
 * alpha * n) are mined depth first, and the best one by mu = |C| * (1 / beta)^|D| gives the cluster
 * of p. Of the medoids tried, the best cluster is kept, its points are removed, and the search goes on
 * for the next cluster. Points left in no cluster are outliers.
 */
public class MineCLUS {

	/** the clusters found, in the order they were found */
	public ArrayList<Cluster> cluster_result = new ArrayList<Cluster>();

	private double[][] m_points;
	private double m_beta;
	private double m_halfWidth;
	private int m_minSupport;

	private double m_bestScore;
	private List<Integer> m_bestDimensions;
	private BitSet m_bestObjects;

	/**
	 * Clusters the data.
	 *
	 * @param alpha the smallest cluster holds alpha * n points
	 * @param beta trade-off between cluster size and dimensionality: one more dimension is worth
	 *            1 / beta times the points
	 * @param w the width of the hypercube around a medoid
	 * @param maxout the search goes on after k clusters while more than maxout points are in no
	 *            cluster (-1: it stops at k clusters)
	 * @param numbin the number of medoid samples tried for each cluster, each of 2 / alpha points
	 * @param k the number of clusters
	 * @param data the data, every dimension of its instances is used
	 */
	public MineCLUS(double alpha, double beta, double w, int maxout, int numbin, int k, ArffStorage data) {
		int dims = data.getDataSet().getNumDimensions();
		m_points = new double[data.getSize()][dims];
		for (int i = 0; i < m_points.length; i++) {
			for (int j = 0; j < dims; j++) {
				m_points[i][j] = data.readInstance(i).getElement(j);
			}
		}
		m_beta = beta;
		m_halfWidth = w / 2;
		m_minSupport = Math.max(1, (int) Math.ceil(alpha * m_points.length));
		int medoids = (int) Math.min(Integer.MAX_VALUE, numbin * Math.ceil(2 / alpha));

		Random random = new Random(1);
		List<Integer> remaining = new ArrayList<Integer>();
		for (int i = 0; i < m_points.length; i++) {
			remaining.add(i);
		}
		while (remaining.size() >= m_minSupport && (cluster_result.size() < k
				|| (maxout >= 0 && remaining.size() > maxout))) {
			m_bestScore = 0;
			m_bestObjects = null;
			List<Integer> candidates = new ArrayList<Integer>(remaining);
			Collections.shuffle(candidates, random);
			for (int medoid : candidates.subList(0, Math.min(medoids, candidates.size()))) {
				BitSet all = new BitSet();
				all.set(0, remaining.size());
				search(transactions(m_points[medoid], remaining), 0, new ArrayList<Integer>(), all);
			}
			if (m_bestObjects == null) {
				break;
			}
			boolean[] subspace = new boolean[dims];
			for (int j : m_bestDimensions) {
				subspace[j] = true;
			}
			List<Integer> objects = new ArrayList<Integer>();
			for (int i = m_bestObjects.nextSetBit(0); i >= 0; i = m_bestObjects.nextSetBit(i + 1)) {
				objects.add(remaining.get(i));
			}
			cluster_result.add(new Cluster(subspace, objects));
			remaining.removeAll(objects);
		}
	}

	/**
	 * @return for each dimension the positions in remaining of the points in the hypercube around
	 *         the medoid
	 */
	private BitSet[] transactions(double[] medoid, List<Integer> remaining) {
		BitSet[] result = new BitSet[medoid.length];
		for (int j = 0; j < medoid.length; j++) {
			result[j] = new BitSet(remaining.size());
			for (int i = 0; i < remaining.size(); i++) {
				if (Math.abs(m_points[remaining.get(i)][j] - medoid[j]) <= m_halfWidth) {
					result[j].set(i);
				}
			}
		}
		return result;
	}

	/**
	 * depth-first search of the frequent itemsets that extend dimensions by dimensions from first on,
	 * pruned where not even all further dimensions could beat the best score
	 */
	private void search(BitSet[] items, int first, List<Integer> dimensions, BitSet objects) {
		for (int j = first; j < items.length; j++) {
			BitSet extended = (BitSet) objects.clone();
			extended.and(items[j]);
			int support = extended.cardinality();
			if (support < m_minSupport) {
				continue;
			}
			dimensions.add(j);
			double score = support * Math.pow(1 / m_beta, dimensions.size());
			if (score > m_bestScore) {
				m_bestScore = score;
				m_bestDimensions = new ArrayList<Integer>(dimensions);
				m_bestObjects = extended;
			}
			int further = (m_beta < 1) ? items.length - j - 1 : 0;
			if (score * Math.pow(1 / m_beta, further) > m_bestScore) {
				search(items, j + 1, dimensions, extended);
			}
			dimensions.remove(dimensions.size() - 1);
		}
	}
}

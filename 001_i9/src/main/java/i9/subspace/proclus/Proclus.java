package i9.subspace.proclus;

import i9.subspace.base.Cluster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import weka.core.Instances;

/**
 * PROCLUS projected clustering: k medoids, each with its own dimensions (k*l dimensions in all, at
 * least two per medoid). Points are assigned by the Manhattan segmental distance over the dimensions
 * of a medoid; bad medoids are replaced while the objective improves, and the refinement drops points
 * that lie outside the sphere of influence of every medoid as outliers.
 */
public class Proclus {

	/** the random sample holds SAMPLE_FACTOR * k points */
	private static final int SAMPLE_FACTOR = 30;
	/** MEDOID_FACTOR * k candidate medoids are picked from the sample */
	private static final int MEDOID_FACTOR = 3;
	/** a cluster with less than MIN_DEVIATION * n / k points marks its medoid as bad */
	private static final double MIN_DEVIATION = 0.1;
	/** the iterative phase stops after this many medoid sets without improvement */
	private static final int MAX_TRIES = 15;

	private double[][] m_points;
	private int m_k;
	private int m_l;
	private Random m_random = new Random(1);
	private List<Cluster> m_clustering = new ArrayList<Cluster>();

	/**
	 * @param data the data, every attribute is a dimension
	 * @param k the number of clusters
	 * @param l the average number of dimensions of a cluster
	 */
	public Proclus(Instances data, int k, int l) {
		m_points = new double[data.numInstances()][];
		for (int i = 0; i < m_points.length; i++) {
			m_points[i] = data.instance(i).toDoubleArray();
		}
		m_k = Math.min(k, m_points.length);
		m_l = l;
	}

	/**
	 * runs the initialization, the iterative and the refinement phase
	 */
	public void runClustering() {
		int n = m_points.length;
		m_clustering = new ArrayList<Cluster>();
		if (m_k < 1) {
			return;
		}
		int[] candidates = greedyCandidates(Math.min(n, SAMPLE_FACTOR * m_k),
				Math.min(n, MEDOID_FACTOR * m_k));

		// the medoids are positions in candidates
		int[] current = new int[m_k];
		for (int i = 0; i < m_k; i++) {
			current[i] = i;
		}
		int[] best = null;
		int[] bestAssignment = null;
		double bestObjective = Double.MAX_VALUE;
		for (int tries = 0; tries < MAX_TRIES; tries++) {
			int[] medoids = pick(candidates, current);
			boolean[][] dims = findDimensions(medoids, localities(medoids));
			int[] assignment = assign(medoids, dims);
			double objective = evaluate(assignment, dims);
			if (objective < bestObjective) {
				bestObjective = objective;
				best = current.clone();
				bestAssignment = assignment;
				tries = -1;
			}
			current = replaceBadMedoids(best, bestAssignment, candidates.length);
		}

		// refinement: dimensions from the clusters instead of the localities
		int[] medoids = pick(candidates, best);
		List<List<Integer>> clusters = members(bestAssignment);
		boolean[][] dims = findDimensions(medoids, clusters);
		int[] assignment = assign(medoids, dims);
		clusters = members(assignment);
		m_clustering = withoutOutliers(medoids, dims, clusters);
	}

	/**
	 * @return the clusters of the last run, outliers left out
	 */
	public List<Cluster> getClustering() {
		return m_clustering;
	}

	/**
	 * a point stays in its cluster if it lies within the sphere of influence of some medoid, i.e. not
	 * farther from it than the closest other medoid
	 */
	private List<Cluster> withoutOutliers(int[] medoids, boolean[][] dims, List<List<Integer>> clusters) {
		double[] influence = new double[m_k];
		for (int i = 0; i < m_k; i++) {
			influence[i] = Double.MAX_VALUE;
			for (int j = 0; j < m_k; j++) {
				if (j != i) {
					influence[i] = Math.min(influence[i], segmental(medoids[i], m_points[medoids[j]], dims[i]));
				}
			}
		}
		List<Cluster> result = new ArrayList<Cluster>();
		for (int i = 0; i < m_k; i++) {
			List<Integer> objects = new ArrayList<Integer>();
			for (int p : clusters.get(i)) {
				for (int j = 0; j < m_k; j++) {
					if (segmental(p, m_points[medoids[j]], dims[j]) <= influence[j]) {
						objects.add(p);
						break;
					}
				}
			}
			if (!objects.isEmpty()) {
				result.add(new Cluster(dims[i], objects));
			}
		}
		return result;
	}

	/**
	 * farthest-first choice of candidate medoids from a random sample
	 */
	private int[] greedyCandidates(int sampleSize, int count) {
		int n = m_points.length;
		int[] order = new int[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
		}
		for (int i = 0; i < sampleSize; i++) {
			int j = i + m_random.nextInt(n - i);
			int swap = order[i];
			order[i] = order[j];
			order[j] = swap;
		}
		boolean[] all = new boolean[m_points[0].length];
		Arrays.fill(all, true);
		int[] result = new int[count];
		double[] dist = new double[sampleSize];
		Arrays.fill(dist, Double.MAX_VALUE);
		int next = 0;
		for (int c = 0; c < count; c++) {
			result[c] = order[next];
			int far = 0;
			for (int s = 0; s < sampleSize; s++) {
				dist[s] = Math.min(dist[s], segmental(order[s], m_points[result[c]], all));
				if (dist[s] > dist[far]) {
					far = s;
				}
			}
			next = far;
		}
		return result;
	}

	private int[] pick(int[] candidates, int[] positions) {
		int[] medoids = new int[positions.length];
		for (int i = 0; i < positions.length; i++) {
			medoids[i] = candidates[positions[i]];
		}
		return medoids;
	}

	/**
	 * the points of each medoid that lie closer to it than the nearest other medoid
	 */
	private List<List<Integer>> localities(int[] medoids) {
		boolean[] all = new boolean[m_points[0].length];
		Arrays.fill(all, true);
		List<List<Integer>> result = new ArrayList<List<Integer>>();
		for (int i = 0; i < m_k; i++) {
			double delta = Double.MAX_VALUE;
			for (int j = 0; j < m_k; j++) {
				if (j != i) {
					delta = Math.min(delta, segmental(medoids[i], m_points[medoids[j]], all));
				}
			}
			List<Integer> locality = new ArrayList<Integer>();
			for (int p = 0; p < m_points.length; p++) {
				if (segmental(p, m_points[medoids[i]], all) <= delta) {
					locality.add(p);
				}
			}
			result.add(locality);
		}
		return result;
	}

	/**
	 * picks the k*l dimensions with the smallest standardized average distance of the sets to their
	 * medoids, at least two per medoid
	 */
	private boolean[][] findDimensions(int[] medoids, List<List<Integer>> sets) {
		int d = m_points[0].length;
		double[][] z = new double[m_k][d];
		for (int i = 0; i < m_k; i++) {
			double[] x = new double[d];
			for (int p : sets.get(i)) {
				for (int j = 0; j < d; j++) {
					x[j] += Math.abs(m_points[p][j] - m_points[medoids[i]][j]) / sets.get(i).size();
				}
			}
			double y = 0;
			for (int j = 0; j < d; j++) {
				y += x[j] / d;
			}
			double sigma = 0;
			for (int j = 0; j < d; j++) {
				sigma += (x[j] - y) * (x[j] - y) / Math.max(1, d - 1);
			}
			sigma = Math.sqrt(sigma);
			for (int j = 0; j < d; j++) {
				z[i][j] = (sigma > 0) ? (x[j] - y) / sigma : 0;
			}
		}
		boolean[][] dims = new boolean[m_k][d];
		int total = Math.min(m_k * m_l, m_k * d);
		for (int i = 0; i < m_k; i++) {
			for (int twice = 0; twice < Math.min(2, d); twice++) {
				int min = -1;
				for (int j = 0; j < d; j++) {
					if (!dims[i][j] && (min < 0 || z[i][j] < z[i][min])) {
						min = j;
					}
				}
				dims[i][min] = true;
				total--;
			}
		}
		for (; total > 0; total--) {
			int mi = -1, mj = -1;
			for (int i = 0; i < m_k; i++) {
				for (int j = 0; j < d; j++) {
					if (!dims[i][j] && (mi < 0 || z[i][j] < z[mi][mj])) {
						mi = i;
						mj = j;
					}
				}
			}
			dims[mi][mj] = true;
		}
		return dims;
	}

	/**
	 * @return for each point the medoid with the smallest segmental distance
	 */
	private int[] assign(int[] medoids, boolean[][] dims) {
		int[] assignment = new int[m_points.length];
		for (int p = 0; p < m_points.length; p++) {
			double min = Double.MAX_VALUE;
			for (int i = 0; i < m_k; i++) {
				double dist = segmental(p, m_points[medoids[i]], dims[i]);
				if (dist < min) {
					min = dist;
					assignment[p] = i;
				}
			}
		}
		return assignment;
	}

	/**
	 * @return the average distance of the points to their cluster centroid along the cluster
	 *         dimensions, weighted by cluster size
	 */
	private double evaluate(int[] assignment, boolean[][] dims) {
		int d = m_points[0].length;
		double result = 0;
		List<List<Integer>> clusters = members(assignment);
		for (int i = 0; i < m_k; i++) {
			List<Integer> cluster = clusters.get(i);
			double[] centroid = new double[d];
			for (int p : cluster) {
				for (int j = 0; j < d; j++) {
					centroid[j] += m_points[p][j] / cluster.size();
				}
			}
			for (int p : cluster) {
				result += segmental(p, centroid, dims[i]) / m_points.length;
			}
		}
		return result;
	}

	/**
	 * replaces the medoids of clusters that are too small, and the medoid of the smallest cluster,
	 * by random candidates
	 */
	private int[] replaceBadMedoids(int[] medoids, int[] assignment, int numCandidates) {
		int[] result = medoids.clone();
		if (numCandidates <= m_k) {
			return result;
		}
		List<List<Integer>> clusters = members(assignment);
		int smallest = 0;
		for (int i = 0; i < m_k; i++) {
			if (clusters.get(i).size() < clusters.get(smallest).size()) {
				smallest = i;
			}
		}
		for (int i = 0; i < m_k; i++) {
			if (i == smallest || clusters.get(i).size() < MIN_DEVIATION * m_points.length / m_k) {
				int next;
				do {
					next = m_random.nextInt(numCandidates);
				} while (contains(result, next));
				result[i] = next;
			}
		}
		return result;
	}

	private static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	private List<List<Integer>> members(int[] assignment) {
		List<List<Integer>> clusters = new ArrayList<List<Integer>>();
		for (int i = 0; i < m_k; i++) {
			clusters.add(new ArrayList<Integer>());
		}
		for (int p = 0; p < assignment.length; p++) {
			clusters.get(assignment[p]).add(p);
		}
		return clusters;
	}

	/**
	 * Manhattan segmental distance: the average absolute difference over the selected dimensions
	 */
	private double segmental(int point, double[] center, boolean[] dims) {
		double sum = 0;
		int count = 0;
		for (int j = 0; j < dims.length; j++) {
			if (dims[j]) {
				sum += Math.abs(m_points[point][j] - center[j]);
				count++;
			}
		}
		return sum / count;
	}
}

package i9.subspace.p3c;

import i9.subspace.base.Cluster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import weka.core.Instances;
import weka.core.Statistics;

/**
 * P3C projected clustering. Each attribute is cut into 1 + log2(n) bins; while a chi-square test
 * finds the histogram not uniform, its fullest bin is marked, and adjacent marked bins form the
 * intervals of the attribute. Sets of intervals on different attributes (signatures) are grown
 * a-priori-like as long as every interval raises the support far above the support expected from
 * its width (a Poisson tail below 1e-poissonThreshold); the maximal ones are the cluster cores. The
 * cores are refined by EM (diagonal Gaussians over the attributes of all cores), and a member whose
 * Mahalanobis distance over the attributes of its cluster is improbable under the chi-square test
 * becomes an outlier.
 */
public class P3C {

	/** EM stops after this many steps at the latest */
	private static final int EM_STEPS = 50;
	/** smallest variance of a normalized attribute in EM */
	private static final double MIN_VARIANCE = 1e-6;

	/** attribute values normalized to [0,1] */
	private double[][] m_points;
	private double m_poissonThreshold;
	private double m_chiSquareAlpha;

	/** attribute, lower bound, upper bound of each interval */
	private List<double[]> m_intervals = new ArrayList<double[]>();
	/** the points inside each interval */
	private List<BitSet> m_intervalSupport = new ArrayList<BitSet>();

	/**
	 * @param data the data, every attribute is a dimension
	 * @param poissonThreshold a support is significant if its Poisson probability is below
	 *            1e-poissonThreshold
	 * @param chiSquareAlpha significance level of the uniformity and the outlier test
	 */
	public P3C(Instances data, int poissonThreshold, double chiSquareAlpha) {
		m_poissonThreshold = Math.pow(10, -poissonThreshold);
		m_chiSquareAlpha = chiSquareAlpha;
		m_points = new double[data.numInstances()][data.numAttributes()];
		for (int j = 0; j < data.numAttributes(); j++) {
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (int i = 0; i < m_points.length; i++) {
				min = Math.min(min, data.instance(i).value(j));
				max = Math.max(max, data.instance(i).value(j));
			}
			for (int i = 0; i < m_points.length; i++) {
				m_points[i][j] = (max > min) ? (data.instance(i).value(j) - min) / (max - min) : 0;
			}
		}
	}

	/**
	 * @return the refined clusters, outliers left out
	 */
	public List<Cluster> runClustering() {
		int d = (m_points.length == 0) ? 0 : m_points[0].length;
		for (int j = 0; j < d; j++) {
			findIntervals(j);
		}
		List<int[]> cores = findCores();
		List<Cluster> result = new ArrayList<Cluster>();
		if (cores.isEmpty()) {
			return result;
		}

		boolean[] attributes = new boolean[d];
		for (int[] core : cores) {
			for (int interval : core) {
				attributes[(int) m_intervals.get(interval)[0]] = true;
			}
		}
		double[][] membership = new double[m_points.length][cores.size()];
		for (int c = 0; c < cores.size(); c++) {
			BitSet support = support(cores.get(c), -1);
			for (int i = support.nextSetBit(0); i >= 0; i = support.nextSetBit(i + 1)) {
				membership[i][c] = 1;
			}
		}
		for (double[] row : membership) {
			double sum = 0;
			for (double m : row) {
				sum += m;
			}
			for (int c = 0; sum > 0 && c < row.length; c++) {
				row[c] /= sum;
			}
		}

		double[][] mean = new double[cores.size()][d];
		double[][] variance = new double[cores.size()][d];
		double[] prior = new double[cores.size()];
		double likelihood = -Double.MAX_VALUE;
		for (int step = 0; step < EM_STEPS; step++) {
			maximization(membership, attributes, mean, variance, prior);
			double next = expectation(membership, attributes, mean, variance, prior);
			if (next - likelihood < 1e-9) {
				break;
			}
			likelihood = next;
		}

		for (int c = 0; c < cores.size(); c++) {
			boolean[] subspace = new boolean[d];
			for (int interval : cores.get(c)) {
				subspace[(int) m_intervals.get(interval)[0]] = true;
			}
			List<Integer> objects = new ArrayList<Integer>();
			for (int i = 0; i < m_points.length; i++) {
				if (best(membership[i]) == c && Statistics.chiSquaredProbability(
						mahalanobis(i, subspace, mean[c], variance[c]), cores.get(c).length) >= m_chiSquareAlpha) {
					objects.add(i);
				}
			}
			if (!objects.isEmpty()) {
				result.add(new Cluster(subspace, objects));
			}
		}
		return result;
	}

	/**
	 * marks the fullest bins of attribute j while the rest is not uniform; runs of marked bins
	 * become intervals
	 */
	private void findIntervals(int j) {
		int n = m_points.length;
		int bins = (int) Math.ceil(1 + Math.log(n) / Math.log(2));
		int[] counts = new int[bins];
		for (double[] point : m_points) {
			counts[Math.min(bins - 1, (int) (point[j] * bins))]++;
		}
		boolean[] marked = new boolean[bins];
		for (int left = bins; left > 1; left--) {
			double expected = 0;
			int fullest = -1;
			for (int b = 0; b < bins; b++) {
				if (!marked[b]) {
					expected += (double) counts[b] / left;
					if (fullest < 0 || counts[b] > counts[fullest]) {
						fullest = b;
					}
				}
			}
			double chiSquare = 0;
			for (int b = 0; b < bins; b++) {
				if (!marked[b]) {
					chiSquare += (counts[b] - expected) * (counts[b] - expected) / expected;
				}
			}
			if (expected == 0 || Statistics.chiSquaredProbability(chiSquare, left - 1) >= m_chiSquareAlpha) {
				break;
			}
			marked[fullest] = true;
		}
		for (int b = 0; b < bins; b++) {
			if (marked[b] && (b == 0 || !marked[b - 1])) {
				int end = b;
				while (end + 1 < bins && marked[end + 1]) {
					end++;
				}
				double low = (double) b / bins, high = (double) (end + 1) / bins;
				BitSet support = new BitSet(n);
				for (int i = 0; i < n; i++) {
					if (m_points[i][j] >= low && (m_points[i][j] < high || end == bins - 1)) {
						support.set(i);
					}
				}
				m_intervals.add(new double[] { j, low, high });
				m_intervalSupport.add(support);
			}
		}
	}

	/**
	 * @return the maximal signatures (interval ids, ascending attributes) whose every interval is
	 *         significant
	 */
	private List<int[]> findCores() {
		List<int[]> cores = new ArrayList<int[]>();
		List<int[]> level = new ArrayList<int[]>();
		for (int i = 0; i < m_intervals.size(); i++) {
			level.add(new int[] { i });
		}
		while (!level.isEmpty()) {
			List<int[]> next = new ArrayList<int[]>();
			for (int a = 0; a < level.size(); a++) {
				for (int b = a + 1; b < level.size(); b++) {
					int[] candidate = join(level.get(a), level.get(b));
					if (candidate != null && significant(candidate)) {
						next.add(candidate);
					}
				}
			}
			for (int[] signature : level) {
				boolean maximal = true;
				for (int[] larger : next) {
					maximal &= !containsAll(larger, signature);
				}
				if (maximal) {
					cores.add(signature);
				}
			}
			level = next;
		}
		return cores;
	}

	/**
	 * @return the union of two signatures that share all but their last interval, which lie on
	 *         different attributes, or null
	 */
	private int[] join(int[] first, int[] second) {
		int k = first.length;
		for (int i = 0; i < k - 1; i++) {
			if (first[i] != second[i]) {
				return null;
			}
		}
		int[] low = first, high = second;
		if (m_intervals.get(first[k - 1])[0] > m_intervals.get(second[k - 1])[0]) {
			low = second;
			high = first;
		}
		if (m_intervals.get(low[k - 1])[0] == m_intervals.get(high[k - 1])[0]) {
			return null;
		}
		int[] result = Arrays.copyOf(low, k + 1);
		result[k] = high[k - 1];
		return result;
	}

	/**
	 * @return whether for every interval the support of the signature is significantly larger than
	 *         the support of the rest times the interval width
	 */
	private boolean significant(int[] signature) {
		int support = support(signature, -1).cardinality();
		for (int skip = 0; skip < signature.length; skip++) {
			double[] interval = m_intervals.get(signature[skip]);
			double expected = support(signature, skip).cardinality() * (interval[2] - interval[1]);
			if (support <= expected || Statistics.incompleteGamma(support, expected) >= m_poissonThreshold) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the points inside all intervals of the signature but the one at position skip
	 */
	private BitSet support(int[] signature, int skip) {
		BitSet result = new BitSet();
		result.set(0, m_points.length);
		for (int i = 0; i < signature.length; i++) {
			if (i != skip) {
				result.and(m_intervalSupport.get(signature[i]));
			}
		}
		return result;
	}

	private static boolean containsAll(int[] larger, int[] smaller) {
		for (int s : smaller) {
			boolean found = false;
			for (int l : larger) {
				found |= (l == s);
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private void maximization(double[][] membership, boolean[] attributes, double[][] mean,
			double[][] variance, double[] prior) {
		for (int c = 0; c < prior.length; c++) {
			double weight = 0;
			Arrays.fill(mean[c], 0);
			Arrays.fill(variance[c], 0);
			for (int i = 0; i < m_points.length; i++) {
				weight += membership[i][c];
				for (int j = 0; j < attributes.length; j++) {
					mean[c][j] += membership[i][c] * m_points[i][j];
				}
			}
			prior[c] = weight / m_points.length;
			if (weight == 0) {
				continue;
			}
			for (int j = 0; j < attributes.length; j++) {
				mean[c][j] /= weight;
				for (int i = 0; i < m_points.length; i++) {
					double diff = m_points[i][j] - mean[c][j];
					variance[c][j] += membership[i][c] * diff * diff / weight;
				}
				variance[c][j] = Math.max(variance[c][j], MIN_VARIANCE);
			}
		}
	}

	/**
	 * @return the log likelihood of the data
	 */
	private double expectation(double[][] membership, boolean[] attributes, double[][] mean,
			double[][] variance, double[] prior) {
		double likelihood = 0;
		for (int i = 0; i < m_points.length; i++) {
			double[] log = new double[prior.length];
			double max = -Double.MAX_VALUE;
			for (int c = 0; c < prior.length; c++) {
				log[c] = Math.log(prior[c]);
				for (int j = 0; prior[c] > 0 && j < attributes.length; j++) {
					if (attributes[j]) {
						double diff = m_points[i][j] - mean[c][j];
						log[c] -= 0.5 * (Math.log(2 * Math.PI * variance[c][j]) + diff * diff / variance[c][j]);
					}
				}
				max = Math.max(max, log[c]);
			}
			double sum = 0;
			for (int c = 0; c < prior.length; c++) {
				membership[i][c] = Math.exp(log[c] - max);
				sum += membership[i][c];
			}
			for (int c = 0; c < prior.length; c++) {
				membership[i][c] /= sum;
			}
			likelihood += max + Math.log(sum);
		}
		return likelihood;
	}

	private double mahalanobis(int i, boolean[] subspace, double[] mean, double[] variance) {
		double sum = 0;
		for (int j = 0; j < subspace.length; j++) {
			if (subspace[j]) {
				sum += (m_points[i][j] - mean[j]) * (m_points[i][j] - mean[j]) / variance[j];
			}
		}
		return sum;
	}

	private static int best(double[] membership) {
		int best = 0;
		for (int c = 1; c < membership.length; c++) {
			if (membership[c] > membership[best]) {
				best = c;
			}
		}
		return best;
	}
}

package i9.subspace.outrank.ranking;

import i9.data.core.DBStorage;
import i9.subspace.base.Cluster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * OutRank: ranks the objects of a storage by the subspace clusters of a cluster file that they
 * are in. A low score marks an outlier.
 */
public class Ranking {

	protected DBStorage m_db;
	/**
	 * one sequence per object of m_db, null if there are none
	 */
	protected DBStorage m_sequence;
	protected List<Cluster> m_clusters = new ArrayList<Cluster>();
	/**
	 * largest cluster size and largest subspace dimensionality
	 */
	protected int m_cmax = 0;
	protected int m_smax = 0;

	/**
	 * Reads the clusters of clusterFile: lines as Cluster.toString() writes them, 1/0 for each
	 * dimension of db, the number of objects and their ids. Other lines, such as the ";TIME=" lines
	 * of a clustering log, are skipped.
	 */
	public Ranking(File clusterFile, DBStorage db, DBStorage sequence) {
		m_db = db;
		m_sequence = sequence;
		int dims = db.getDataSet().getNumDimensions();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(clusterFile));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (line.isEmpty() || !Character.isDigit(line.charAt(0)))
						continue;
					StringTokenizer tokens = new StringTokenizer(line);
					boolean[] subspace = new boolean[dims];
					for (int d = 0; d < dims; d++)
						subspace[d] = tokens.nextToken().equals("1");
					int size = Integer.parseInt(tokens.nextToken());
					List<Integer> objects = new ArrayList<Integer>(size);
					for (int i = 0; i < size; i++)
						objects.add(Integer.parseInt(tokens.nextToken()));
					m_clusters.add(new Cluster(subspace, objects));
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Cluster cluster : m_clusters) {
			m_cmax = Math.max(m_cmax, cluster.m_objects.size());
			m_smax = Math.max(m_smax, dimensionality(cluster));
		}
	}

	private static int dimensionality(Cluster cluster) {
		int count = 0;
		for (boolean dim : cluster.m_subspace)
			if (dim)
				count++;
		return count;
	}

	/**
	 * The OutRank score (the formula of weka.outlier.tools.scoring1): each cluster C in subspace S
	 * adds alpha*|C|/|C|max + (1-alpha)*|S|/|S|max to each of its objects, and that part to each
	 * dimension of S.
	 */
	public DimensionRankingItem[] runRanking(double alpha) {
		return score(alpha, -1, 0);
	}

	/**
	 * OutRank with equal weights, in which the size of a cluster is replaced by the number of its
	 * objects within eps_m of the scored object in the cluster's subspace: Euclidean distance over
	 * the dimensions below contDim, equal values in the others.
	 */
	public RankingItem[] runRankingEpsNN(double eps_m, int contDim) {
		return score(0.5, eps_m, contDim);
	}

	/**
	 * runRanking(alpha) joined with the sequence score (see sequenceScores).
	 */
	public RankingItem[] runRankingWithSequences(double eps_s, int k, int minPoints, int minCoreCount, double alpha, double beta, boolean multiply) {
		return withSequences(runRanking(alpha), sequenceScores(eps_s, k, minPoints, minCoreCount), beta, multiply);
	}

	/**
	 * runRankingEpsNN(eps_m, contDim) joined with the sequence score (see sequenceScores).
	 */
	public RankingItem[] runRankingEpsNNWithSequences(double eps_m, int contDim, double eps_s, int k, int minPoints, int minCoreCount, double beta, boolean multiply) {
		return withSequences(score(0.5, eps_m, contDim), sequenceScores(eps_s, k, minPoints, minCoreCount), beta, multiply);
	}

	/**
	 * @param eps_m below 0: the whole cluster size counts
	 */
	private DimensionRankingItem[] score(double alpha, double eps_m, int contDim) {
		DimensionRankingItem[] items = new DimensionRankingItem[m_db.getSize()];
		int dims = m_db.getDataSet().getNumDimensions();
		double[][] values = new double[items.length][];
		for (int i = 0; i < items.length; i++) {
			items[i] = new DimensionRankingItem(i);
			values[i] = m_db.readInstance(i).getArray();
			items[i].setClassLabel((int) values[i][dims]);
		}
		for (int id = 0; id < m_clusters.size(); id++) {
			Cluster cluster = m_clusters.get(id);
			for (int o : cluster.m_objects) {
				double size = cluster.m_objects.size();
				if (eps_m >= 0)
					size = neighbours(cluster, values, o, eps_m, contDim);
				double score = alpha * size / m_cmax + (1 - alpha) * ((double) dimensionality(cluster) / m_smax);
				DimensionRankingItem item = items[o];
				item.addScore(score);
				item.m_clusterCount++;
				item.addClusterID(id);
				for (int d = 0; d < dims; d++)
					if (cluster.m_subspace[d])
						item.addScoreInDimension(id, score, d);
			}
		}
		return items;
	}

	private static int neighbours(Cluster cluster, double[][] values, int o, double eps, int contDim) {
		int count = 0;
		for (int p : cluster.m_objects) {
			double dist = 0;
			for (int d = 0; d < cluster.m_subspace.length; d++) {
				if (!cluster.m_subspace[d])
					continue;
				double diff = values[o][d] - values[p][d];
				if (d < contDim)
					dist += diff * diff;
				else if (diff != 0)
					dist = Double.POSITIVE_INFINITY;
			}
			if (Math.sqrt(dist) <= eps)
				count++;
		}
		return count;
	}

	/**
	 * Sequence score of each object: the share of its k nearest sequences (Euclidean) that lie
	 * within eps_s and are core sequences, which have at least minPoints other sequences within
	 * eps_s; 0 if fewer than minCoreCount of them are. A low score marks an outlier.
	 */
	private double[] sequenceScores(double eps_s, int k, int minPoints, int minCoreCount) {
		int n = m_sequence.getSize();
		double[][] seq = new double[n][];
		for (int i = 0; i < n; i++)
			seq[i] = m_sequence.readInstance(i).getFeatureArray();
		double[][] dist = new double[n][n];
		boolean[] core = new boolean[n];
		for (int i = 0; i < n; i++) {
			int count = 0;
			for (int j = 0; j < n; j++) {
				double sum = 0;
				for (int d = 0; d < seq[i].length; d++)
					sum += (seq[i][d] - seq[j][d]) * (seq[i][d] - seq[j][d]);
				dist[i][j] = Math.sqrt(sum);
				if (j != i && dist[i][j] <= eps_s)
					count++;
			}
			core[i] = count >= minPoints;
		}
		double[] result = new double[n];
		for (int i = 0; i < n; i++) {
			Integer[] others = new Integer[n - 1];
			for (int j = 0, pos = 0; j < n; j++)
				if (j != i)
					others[pos++] = j;
			final double[] row = dist[i];
			Arrays.sort(others, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return Double.compare(row[a], row[b]);
				}
			});
			int hits = 0;
			for (int j = 0; j < Math.min(k, others.length); j++)
				if (row[others[j]] <= eps_s && core[others[j]])
					hits++;
			result[i] = hits >= minCoreCount && k > 0 ? (double) hits / k : 0;
		}
		return result;
	}

	/**
	 * multiply: score * sequence score; else (1-beta) * score + beta * sequence score
	 */
	private static RankingItem[] withSequences(RankingItem[] items, double[] sequenceScores, double beta, boolean multiply) {
		for (int i = 0; i < items.length; i++) {
			if (multiply)
				items[i].m_score *= sequenceScores[i];
			else
				items[i].m_score = (1 - beta) * items[i].m_score + beta * sequenceScores[i];
		}
		return items;
	}

	/**
	 * @return the items by rising score (falling if invert), ties by rising id
	 */
	public static <T extends RankingItem> TreeSet<T> sortRanking(T[] items, final boolean invert) {
		TreeSet<T> sorted = new TreeSet<T>(new Comparator<T>() {
			public int compare(T a, T b) {
				int result = Double.compare(a.getScore(), b.getScore());
				if (invert)
					result = -result;
				return result != 0 ? result : Integer.compare(a.getID(), b.getID());
			}
		});
		Collections.addAll(sorted, items);
		return sorted;
	}
}

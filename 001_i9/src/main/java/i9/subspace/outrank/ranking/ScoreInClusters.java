package i9.subspace.outrank.ranking;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The score parts of one object, per cluster that scored it and per dimension of that cluster.
 */
public class ScoreInClusters {

	/**
	 * the parts of one cluster, by dimension
	 */
	public static class ScoreInCluster {
		private int m_clusterID;
		private HashMap<Integer, Double> m_scoreInDimension = new HashMap<Integer, Double>();

		ScoreInCluster(int clusterID) {
			m_clusterID = clusterID;
		}

		public int getClusterID() {
			return m_clusterID;
		}

		public boolean scoredInDimension(int dim) {
			return m_scoreInDimension.containsKey(dim);
		}
	}

	private LinkedHashMap<Integer, ScoreInCluster> m_clusters = new LinkedHashMap<Integer, ScoreInCluster>();

	/**
	 * adds score to dimension dim of cluster clusterID
	 */
	public void add(int clusterID, double score, int dim) {
		ScoreInCluster cluster = m_clusters.get(clusterID);
		if (cluster == null)
			m_clusters.put(clusterID, cluster = new ScoreInCluster(clusterID));
		Double old = cluster.m_scoreInDimension.get(dim);
		cluster.m_scoreInDimension.put(dim, (old == null ? 0 : old) + score);
	}

	/**
	 * @return the clusters in the order they first scored
	 */
	public Iterable<ScoreInCluster> getScoreInCluster() {
		return m_clusters.values();
	}
}

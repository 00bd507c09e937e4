package i9.subspace.osclu.ClusterAlgorithms;

import i9.data.core.DBStorage;
import i9.data.core.Instance;
import i9.subspace.osclu.varEps.VariableEpsilon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * DBSCAN in a subspace: Euclidean distance over the subspace dimensions, epsilon of the
 * subspace's dimensionality. An object is a core object if at least minPts objects, itself
 * included, lie within epsilon. Clusters are the core objects connected by epsilon steps.
 */
public class DBSCAN_Stephan implements IClusterer {

	/**
	 * true: only core objects are labelled; false: border objects join the first cluster that
	 * reaches them
	 */
	public boolean onlyCoreObjects = true;

	private VariableEpsilon m_eps;
	private int m_minPts;
	private DBStorage m_db;
	private int m_classCount;

	/**
	 * @param db storage the object vectors are read from
	 * @param maxDims not used by this implementation
	 */
	public DBSCAN_Stephan(VariableEpsilon eps, int minPts, DBStorage db, int maxDims) {
		m_eps = eps;
		m_minPts = minPts;
		m_db = db;
	}

	public HashMap<Integer, Integer> runClustering(List<Integer> objectIds, Set<Integer> subspaceDims) {
		List<Integer> dims = new ArrayList<Integer>(new TreeSet<Integer>(subspaceDims));
		double eps = m_eps.getEps(dims.size());
		int n = objectIds.size();
		double[][] points = new double[n][dims.size()];
		for (int i = 0; i < n; i++) {
			Instance inst = m_db.readInstance(objectIds.get(i));
			for (int d = 0; d < dims.size(); d++) {
				points[i][d] = inst.value(dims.get(d));
			}
		}
		int[] labels = new int[n];
		boolean[] visited = new boolean[n];
		m_classCount = 0;
		for (int p = 0; p < n; p++) {
			if (visited[p]) {
				continue;
			}
			visited[p] = true;
			List<Integer> neighbours = regionQuery(points, p, eps);
			if (neighbours.size() < m_minPts) {
				continue;
			}
			m_classCount++;
			labels[p] = m_classCount;
			LinkedList<Integer> seeds = new LinkedList<Integer>(neighbours);
			while (!seeds.isEmpty()) {
				int q = seeds.removeFirst();
				if (!visited[q]) {
					visited[q] = true;
					List<Integer> qNeighbours = regionQuery(points, q, eps);
					if (qNeighbours.size() >= m_minPts) {
						labels[q] = m_classCount;
						for (int r : qNeighbours) {
							if (labels[r] == 0) {
								seeds.add(r);
							}
						}
						continue;
					}
				}
				if (labels[q] == 0 && !onlyCoreObjects) {
					labels[q] = m_classCount;
				}
			}
		}
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
		for (int i = 0; i < n; i++) {
			if (labels[i] > 0) {
				result.put(objectIds.get(i), labels[i]);
			}
		}
		return result;
	}

	/**
	 * @return indices of the points within eps of point p, p included
	 */
	private List<Integer> regionQuery(double[][] points, int p, double eps) {
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < points.length; i++) {
			double dist = 0;
			for (int d = 0; d < points[p].length; d++) {
				double diff = points[i][d] - points[p][d];
				dist += diff * diff;
			}
			if (dist <= eps * eps) {
				result.add(i);
			}
		}
		return result;
	}

	public int getClassCount() {
		return m_classCount;
	}
}

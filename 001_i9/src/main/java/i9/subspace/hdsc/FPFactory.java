package i9.subspace.hdsc;

import i9.data.core.DBStorage;
import i9.data.core.Instance;
import i9.subspace.base.Cluster;
import i9.subspace.base.GlobalCounters;
import i9.subspace.osclu.ClusterAlgorithms.DBSCAN_Stephan;
import i9.subspace.osclu.varEps.VarEpsMethod4;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * EDSC, density-based subspace clustering in two steps.
 * <p>
 * Filter: each object holds one or two grid cells per dimension (Grid_1D). The cell sets, one
 * cell per dimension, that at least minSupport objects share are frequent patterns, mined depth
 * first over the dimensions; those of at least minDimension dimensions are the dense hypercubes,
 * counted per dimensionality in the GlobalCounters.
 * <p>
 * Refinement: the objects of all dense hypercubes of one subspace (and the same categorical
 * values), and of the cells next to them, are clustered by DBSCAN in that subspace, with radius epsilon * sqrt(|S|) and core
 * objects that have at least tau objects within it. Clusters of at least density objects are
 * the result. If maximalClusterOnly, a cluster of which a cluster in a superspace holds at least
 * the share maximalClusterRate is dropped.
 */
public class FPFactory {

	private DBStorage m_db;
	private Grid_1D m_grid;
	private Parameters m_params;
	private GlobalCounters m_counters;

	/**
	 * per dimension: cell -> the objects in it
	 */
	private List<Map<Double, BitSet>> m_items = new ArrayList<Map<Double, BitSet>>();
	/**
	 * per subspace and categorical values: the subspace and the objects of its dense hypercubes
	 */
	private Map<String, boolean[]> m_subspaces = new LinkedHashMap<String, boolean[]>();
	private Map<String, BitSet> m_candidates = new LinkedHashMap<String, BitSet>();

	public FPFactory(DBStorage db, Grid_1D grid, Parameters params, GlobalCounters counters) {
		m_db = db;
		m_grid = grid;
		m_params = params;
		m_counters = counters;
	}

	public List<Cluster> runClustering() {
		int n = m_db.getSize();
		for (int d = 0; d < m_params.dimensions; d++)
			m_items.add(new LinkedHashMap<Double, BitSet>());
		for (int id = 0; id < n; id++) {
			Instance inst = m_db.readInstance(id);
			for (int d = 0; d < m_params.dimensions; d++) {
				for (double cell : m_grid.getCells(d, inst.value(d))) {
					BitSet objects = m_items.get(d).get(cell);
					if (objects == null)
						m_items.get(d).put(cell, objects = new BitSet(n));
					objects.set(id);
				}
			}
		}
		BitSet all = new BitSet(n);
		all.set(0, n);
		mine(0, all, new boolean[m_params.dimensions], new double[m_params.dimensions], "", 0);

		List<Cluster> result = new ArrayList<Cluster>();
		for (String key : m_candidates.keySet())
			refine(m_subspaces.get(key), m_candidates.get(key), result);
		return m_params.maximalClusterOnly ? maximalClusters(result) : result;
	}

	/**
	 * extends the pattern of size dimensions, held by objects, by a cell of a dimension from
	 * dimension from on
	 */
	private void mine(int from, BitSet objects, boolean[] subspace, double[] cells, String key, int size) {
		for (int d = from; d < m_params.dimensions; d++) {
			subspace[d] = true;
			for (Map.Entry<Double, BitSet> cell : m_items.get(d).entrySet()) {
				BitSet common = (BitSet) objects.clone();
				common.and(cell.getValue());
				if (common.cardinality() < m_params.minSupport)
					continue;
				cells[d] = cell.getKey();
				String cellKey = key + d + (d < m_params.continuousDim ? ";" : "=" + cell.getKey() + ";");
				if (size + 1 >= m_params.minDimension) {
					m_counters.m_counters[size + 1]++;
					if (!m_candidates.containsKey(cellKey)) {
						m_subspaces.put(cellKey, subspace.clone());
						m_candidates.put(cellKey, new BitSet());
					}
					m_candidates.get(cellKey).or(neighbourhood(subspace, cells));
				}
				mine(d + 1, common, subspace, cells, cellKey, size + 1);
			}
			subspace[d] = false;
		}
	}

	/**
	 * @return the objects of the hypercube and of the cells next to it in its continuous
	 *         dimensions, so that a cluster reaching into a sparse neighbouring cell stays whole
	 */
	private BitSet neighbourhood(boolean[] subspace, double[] cells) {
		BitSet result = new BitSet();
		result.set(0, m_db.getSize());
		for (int d = 0; d < subspace.length; d++) {
			if (!subspace[d])
				continue;
			BitSet near = new BitSet();
			for (int offset = -1; offset <= 1; offset++) {
				BitSet objects = m_items.get(d).get(cells[d] + offset);
				if (objects != null && (offset == 0 || d < m_params.continuousDim))
					near.or(objects);
			}
			result.and(near);
		}
		return result;
	}

	private void refine(boolean[] subspace, BitSet candidates, List<Cluster> result) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int id = candidates.nextSetBit(0); id >= 0; id = candidates.nextSetBit(id + 1))
			ids.add(id);
		TreeSet<Integer> dims = new TreeSet<Integer>();
		for (int d = 0; d < subspace.length; d++)
			if (subspace[d])
				dims.add(d);
		DBSCAN_Stephan dbscan = new DBSCAN_Stephan(new VarEpsMethod4(m_params.epsilon, 1, m_db.getSize(), m_params.dimensions),
				(int) Math.ceil(m_params.tau), m_db, m_params.dimensions);
		dbscan.onlyCoreObjects = false;
		HashMap<Integer, Integer> labels = dbscan.runClustering(ids, dims);
		List<List<Integer>> clusters = new ArrayList<List<Integer>>();
		for (int i = 0; i < dbscan.getClassCount(); i++)
			clusters.add(new ArrayList<Integer>());
		for (Map.Entry<Integer, Integer> label : labels.entrySet())
			clusters.get(label.getValue() - 1).add(label.getKey());
		for (List<Integer> objects : clusters) {
			if (objects.size() >= m_params.density) {
				Collections.sort(objects);
				result.add(new Cluster(subspace.clone(), objects));
			}
		}
	}

	/**
	 * @return the clusters of which no cluster in a superspace holds the share
	 *         maximalClusterRate of the objects
	 */
	private List<Cluster> maximalClusters(List<Cluster> clusters) {
		List<Cluster> result = new ArrayList<Cluster>();
		for (Cluster cluster : clusters) {
			boolean covered = false;
			for (Cluster other : clusters) {
				if (!covered && isSuperspace(other.m_subspace, cluster.m_subspace)) {
					List<Integer> common = new ArrayList<Integer>(cluster.m_objects);
					common.retainAll(new TreeSet<Integer>(other.m_objects));
					covered = common.size() >= m_params.maximalClusterRate * cluster.m_objects.size();
				}
			}
			if (!covered)
				result.add(cluster);
		}
		return result;
	}

	/**
	 * @return true if sup holds all dimensions of sub and more
	 */
	private static boolean isSuperspace(boolean[] sup, boolean[] sub) {
		boolean more = false;
		for (int d = 0; d < sup.length; d++) {
			if (sub[d] && !sup[d])
				return false;
			more |= sup[d] && !sub[d];
		}
		return more;
	}
}

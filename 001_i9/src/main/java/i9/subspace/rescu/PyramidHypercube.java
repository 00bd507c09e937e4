package i9.subspace.rescu;

import i9.data.core.Instance;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.Cluster;
import i9.subspace.subclu.Distance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RESCU, relevant subspace clustering. The pyramid of dense grid hypercubes is built level by level
 * (a hypercube of k+1 dimensions joins two of k dimensions); in each subspace the adjacent dense
 * hypercubes are joined into regions, and from the objects of the regions a density-based clustering
 * with a radius that grows with the dimensionality merges what is density-connected. Of these
 * candidate clusters, each call of {@link #generateNextCluster()} picks the most interesting one that is not redundant, i.e. that
 * still brings enough objects that no chosen cluster covers.
 */
public class PyramidHypercube {

	/** the relevant, non-redundant clusters, in the order they were chosen */
	public List<Cluster> m_finalClusters = new ArrayList<Cluster>();

	private ArffStorage m_data;
	private Grid m_grid;
	private Parameters m_param;
	private int m_dims;
	private List<Cluster> m_candidates = new ArrayList<Cluster>();
	private boolean[] m_covered;

	/**
	 * computes the candidate clusters
	 *
	 * @param data the data, every dimension of its instances is used
	 * @param grid the grid over the values
	 * @param param the settings
	 */
	public PyramidHypercube(ArffStorage data, Grid grid, Parameters param) {
		m_data = data;
		m_grid = grid;
		m_param = param;
		m_dims = data.getDataSet().getNumDimensions();
		m_covered = new boolean[data.getSize()];

		// subspace -> its dense hypercubes: dimensions, cells, objects
		Map<String, List<Object[]>> pyramid = new LinkedHashMap<String, List<Object[]>>();
		List<Object[]> level = new ArrayList<Object[]>();
		for (int j = 0; j < m_dims; j++) {
			BitSet[] cells = new BitSet[Math.max(1, param.gridSize)];
			for (int i = 0; i < data.getSize(); i++) {
				int cell = grid.getCell(data.readInstance(i).getElement(j));
				if (cells[cell] == null) {
					cells[cell] = new BitSet();
				}
				cells[cell].set(i);
			}
			for (int c = 0; c < cells.length; c++) {
				if (cells[c] != null && cells[c].cardinality() >= param.m_approxMinSizeClusterHypercube) {
					level.add(new Object[] { new int[] { j }, new int[] { c }, cells[c] });
				}
			}
		}
		while (!level.isEmpty()) {
			for (Object[] cube : level) {
				String key = Arrays.toString((int[]) cube[0]);
				if (!pyramid.containsKey(key)) {
					pyramid.put(key, new ArrayList<Object[]>());
				}
				pyramid.get(key).add(cube);
			}
			List<Object[]> next = new ArrayList<Object[]>();
			for (int a = 0; a < level.size(); a++) {
				for (int b = 0; b < level.size(); b++) {
					Object[] joined = join(level.get(a), level.get(b));
					if (joined != null) {
						next.add(joined);
					}
				}
			}
			level = next;
		}
		for (List<Object[]> cubes : pyramid.values()) {
			clusterSubspace(cubes);
		}
	}

	/**
	 * chooses the next cluster
	 *
	 * @return false if no candidate is left that is not redundant
	 */
	public boolean generateNextCluster() {
		Cluster best = null;
		double bestGain = 0;
		for (Cluster candidate : m_candidates) {
			int size = candidate.m_objects.size();
			int fresh = 0;
			for (int object : candidate.m_objects) {
				fresh += m_covered[object] ? 0 : 1;
			}
			int dims = 0;
			for (boolean dim : candidate.m_subspace) {
				dims += dim ? 1 : 0;
			}
			double gain = Math.pow(size, 1 - m_param.m_beta) * Math.pow(dims, m_param.m_beta) * fresh / size;
			if (fresh > 0 && fresh >= m_param.delta * size && gain > bestGain) {
				best = candidate;
				bestGain = gain;
			}
		}
		if (best == null) {
			return false;
		}
		m_candidates.remove(best);
		m_finalClusters.add(best);
		for (int object : best.m_objects) {
			m_covered[object] = true;
		}
		return true;
	}

	/**
	 * @return the hypercube of both, if they share all dimensions and cells but the last and the last
	 *         dimension of first is the smaller one, and it is dense
	 */
	private Object[] join(Object[] first, Object[] second) {
		int[] dims1 = (int[]) first[0], dims2 = (int[]) second[0];
		int[] cells1 = (int[]) first[1], cells2 = (int[]) second[1];
		int k = dims1.length;
		for (int i = 0; i < k - 1; i++) {
			if (dims1[i] != dims2[i] || cells1[i] != cells2[i]) {
				return null;
			}
		}
		if (dims1[k - 1] >= dims2[k - 1]) {
			return null;
		}
		BitSet objects = (BitSet) ((BitSet) first[2]).clone();
		objects.and((BitSet) second[2]);
		if (objects.cardinality() < m_param.m_approxMinSizeClusterHypercube) {
			return null;
		}
		int[] dims = Arrays.copyOf(dims1, k + 1);
		int[] cells = Arrays.copyOf(cells1, k + 1);
		dims[k] = dims2[k - 1];
		cells[k] = cells2[k - 1];
		return new Object[] { dims, cells, objects };
	}

	/**
	 * joins adjacent hypercubes of one subspace into regions and clusters the objects of the large
	 * regions density-based
	 */
	private void clusterSubspace(List<Object[]> cubes) {
		int[] dims = (int[]) cubes.get(0)[0];
		int[] region = new int[cubes.size()];
		Arrays.fill(region, -1);
		BitSet seeds = new BitSet();
		for (int start = 0; start < cubes.size(); start++) {
			if (region[start] >= 0) {
				continue;
			}
			BitSet objects = new BitSet();
			List<Integer> stack = new ArrayList<Integer>();
			stack.add(start);
			region[start] = start;
			while (!stack.isEmpty()) {
				Object[] cube = cubes.get(stack.remove(stack.size() - 1));
				objects.or((BitSet) cube[2]);
				for (int other = 0; other < cubes.size(); other++) {
					if (region[other] < 0 && adjacent((int[]) cube[1], (int[]) cubes.get(other)[1])) {
						region[other] = start;
						stack.add(other);
					}
				}
			}
			if (objects.cardinality() >= m_param.m_approxMinSizeClusterJCBeforeMerge) {
				seeds.or(objects);
			}
		}

		boolean[] subspace = new boolean[m_dims];
		for (int dim : dims) {
			subspace[dim] = true;
		}
		Distance distance = new Distance(subspace);
		double eps = epsilon(dims.length);
		boolean[] clustered = new boolean[m_data.getSize()];
		for (int seed = seeds.nextSetBit(0); seed >= 0; seed = seeds.nextSetBit(seed + 1)) {
			if (clustered[seed]) {
				continue;
			}
			List<Integer> neighbours = neighbours(seed, distance, eps);
			if (neighbours.size() < m_param.m_minpoints) {
				continue;
			}
			List<Integer> objects = new ArrayList<Integer>();
			while (!neighbours.isEmpty()) {
				int object = neighbours.remove(neighbours.size() - 1);
				if (clustered[object]) {
					continue;
				}
				List<Integer> more = neighbours(object, distance, eps);
				if (more.size() >= m_param.m_minpoints) {
					neighbours.addAll(more);
				}
				clustered[object] = true;
				objects.add(object);
			}
			if (objects.size() >= m_param.m_approxMinSizeClusterJCAfterMerge) {
				Collections.sort(objects);
				m_candidates.add(new Cluster(subspace, objects));
			}
		}
	}

	private static boolean adjacent(int[] cells1, int[] cells2) {
		for (int i = 0; i < cells1.length; i++) {
			if (Math.abs(cells1[i] - cells2[i]) > 1) {
				return false;
			}
		}
		return true;
	}

	private List<Integer> neighbours(int object, Distance distance, double eps) {
		Instance instance = m_data.readInstance(object);
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < m_data.getSize(); i++) {
			if (distance.dist(instance, m_data.readInstance(i)) <= eps) {
				result.add(i);
			}
		}
		return result;
	}

	/**
	 * @return the start radius, as share of the value range, times the square root of the
	 *         dimensionality: a neighbour may lie the start radius away in each dimension
	 */
	private double epsilon(int d) {
		double range = (m_grid.getMaxValue() > 0) ? m_grid.getMaxValue() : 1;
		return range * m_param.variableEpsStartEps * Math.sqrt(d);
	}
}

package i9.subspace.osclu.ClusterAlgorithms;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Clustering of a set of objects in one subspace.
 */
public interface IClusterer {

	/**
	 * @return the cluster label 1..getClassCount() of each clustered object id; noise has no entry
	 */
	HashMap<Integer, Integer> runClustering(List<Integer> objectIds, Set<Integer> subspaceDims);

	/**
	 * @return number of clusters found by the last run
	 */
	int getClassCount();
}

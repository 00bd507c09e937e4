package i9.subspace.osclu;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Result set of a subspace clustering run.
 */
public interface IResultHandler extends Iterable<Cluster> {

	void add(Cluster cluster);

	void addAll(List<Cluster> clusters);

	int size();

	/**
	 * @return the cluster at position index in the order of the result, null if there is none
	 */
	Cluster getResult(int index);

	/**
	 * removes the given clusters; null or an empty collection changes nothing
	 */
	void remove(Collection<Cluster> toBeRemoved);

	Collection<Cluster> getAllResults();

	/**
	 * @return the subspaces that hold at least one cluster of the result
	 */
	Set<Set<Integer>> getClusteredSS();
}

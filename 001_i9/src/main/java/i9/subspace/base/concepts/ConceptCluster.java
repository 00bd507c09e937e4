package i9.subspace.base.concepts;

import java.util.List;

/**
 * A cluster of a {@link Concept}: a name, its objects and the dimensions of
 * its subspace.
 */
public class ConceptCluster {

	private String _name;
	private boolean[] _subspace;
	private List<Integer> _objects;

	/**
	 * @param name the name of the cluster
	 * @param subspace one flag per dimension, true for the cluster's dimensions
	 * @param objects the ids of the cluster's objects
	 */
	public ConceptCluster(String name, boolean[] subspace, List<Integer> objects) {
		_name = name;
		_subspace = subspace;
		_objects = objects;
	}

	/**
	 * @return the name of the cluster
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return one flag per dimension, true for the cluster's dimensions
	 */
	public boolean[] getSubspace() {
		return _subspace;
	}

	/**
	 * @return the ids of the cluster's objects
	 */
	public List<Integer> getObjects() {
		return _objects;
	}
}

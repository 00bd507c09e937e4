package i9.subspace.osclu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Subspace cluster of OSCLU: the dimensions of its subspace and the ids of its objects.
 */
public class Cluster {

	public Set<Integer> m_subspace;
	public List<Integer> m_objects;

	public Cluster(Set<Integer> subspace, List<Integer> objects) {
		m_subspace = subspace;
		m_objects = objects;
	}

	/**
	 * @return the cluster with its subspace as one flag per dimension of the full space
	 */
	public i9.subspace.base.Cluster exportCluster(int fullDim) {
		boolean[] subspace = new boolean[fullDim];
		for (Integer dim : m_subspace) {
			subspace[dim] = true;
		}
		return new i9.subspace.base.Cluster(subspace, m_objects);
	}

	/**
	 * @return the dimensions, the number of objects and the sorted object ids, one line each
	 */
	public String toString2() {
		List<Integer> objects = new ArrayList<Integer>(m_objects);
		Collections.sort(objects);
		return "Dimensionen: " + new TreeSet<Integer>(m_subspace) + "\nAnzahl Objekte: " + objects.size()
				+ "\nObjekte: " + objects + "\n";
	}
}

package i9.subspace.base;

import java.io.Serializable;
import java.util.List;

/**
 * subspace cluster: the dimensions of its subspace and the ids of its objects
 */
public class Cluster implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean[] m_subspace;
	public List<Integer> m_objects;

	public Cluster(boolean[] subspace, List<Integer> objects) {
		m_subspace = subspace;
		m_objects = objects;
	}

	/**
	 * @return line of the cluster files: 1/0 per dimension, number of objects, object ids
	 */
	public String toString() {
		StringBuilder line = new StringBuilder();
		for (boolean dim : m_subspace) {
			line.append(dim ? "1 " : "0 ");
		}
		line.append(m_objects.size());
		for (Integer id : m_objects) {
			line.append(' ').append(id);
		}
		return line.append('\n').toString();
	}
}

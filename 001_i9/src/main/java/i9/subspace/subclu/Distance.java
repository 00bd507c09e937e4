package i9.subspace.subclu;

import i9.data.core.Instance;

/**
 * Euclidean distance restricted to the dimensions of a subspace
 */
public class Distance {

	/** the dimensions the distance is taken over */
	private boolean[] m_subspace;

	/**
	 * @param subspace true for each dimension of the subspace
	 */
	public Distance(boolean[] subspace) {
		m_subspace = subspace;
	}

	/**
	 * @return the Euclidean distance of the two instances over the subspace dimensions
	 */
	public double dist(Instance first, Instance second) {
		double sum = 0;
		for (int d = 0; d < m_subspace.length; d++) {
			if (m_subspace[d]) {
				double diff = first.getElement(d) - second.getElement(d);
				sum += diff * diff;
			}
		}
		return Math.sqrt(sum);
	}
}

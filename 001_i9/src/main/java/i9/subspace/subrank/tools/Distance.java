package i9.subspace.subrank.tools;

/**
 * Distance of two objects in a subspace.
 */
public interface Distance {

	/**
	 * @param subspace true for each dimension that counts
	 * @return distance of a and b in the given subspace
	 */
	double calculateDistance(double[] a, double[] b, boolean[] subspace);
}

package i9.subspace.osclu.varEps;

/**
 * Density radius that depends on the dimensionality of the subspace it is used in.
 */
public interface VariableEpsilon {

	/**
	 * @return epsilon for subspaces of the given number of dimensions
	 */
	double getEps(int dimensionality);
}

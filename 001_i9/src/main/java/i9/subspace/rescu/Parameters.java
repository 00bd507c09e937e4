package i9.subspace.rescu;

import java.io.Serializable;

/**
 * the settings of RESCU (see {@link PyramidHypercube}); the radius is relative to the value range, the
 * sizes are numbers of objects
 */
public class Parameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/** a cluster is redundant if less than this share of its objects is in no chosen cluster */
	public double delta = 0.5;
	/** weight of the dimensionality against the size in the interestingness of a cluster (0..1) */
	public double m_beta = 0.5;
	/** radius of a one-dimensional neighbourhood as share of the value range; it grows with the root of the dimensionality */
	public double variableEpsStartEps = 0.05;
	/** number of grid cells per dimension */
	public int gridSize = 10;
	/** number of objects in the neighbourhood of a core object */
	public int m_minpoints = 8;
	/** least number of objects of a dense grid hypercube */
	public int m_approxMinSizeClusterHypercube = 5;
	/** least number of objects of a cluster after the density-based merge */
	public int m_approxMinSizeClusterJCAfterMerge = 10;
	/** least number of objects of a region of joined hypercubes before the merge */
	public int m_approxMinSizeClusterJCBeforeMerge = 10;
	/** number of dimensions of the data */
	public int m_dimensions;
	/** largest value of the data */
	public int m_maxvalue;

	public String toString() {
		return "delta=" + delta + ";beta=" + m_beta + ";epsilon=" + variableEpsStartEps + ";gridSize=" + gridSize
				+ ";minpoints=" + m_minpoints + ";prune2nd=" + m_approxMinSizeClusterHypercube + ";prune1st="
				+ m_approxMinSizeClusterJCAfterMerge + ";merge=" + m_approxMinSizeClusterJCBeforeMerge + ";";
	}
}

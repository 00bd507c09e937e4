package i9.subspace.hdsc;

/**
 * Parameters of an EDSC run (see FPFactory).
 */
public class Parameters {

	/**
	 * number of dimensions of the data; the first continuousDim are continuous, the others
	 * categorical
	 */
	public int dimensions;
	public int continuousDim;
	public String file;
	/**
	 * number of cells per continuous dimension
	 */
	public int gridSize;
	/**
	 * percent of a cell's width by which it reaches into each neighbouring cell
	 */
	public int overlapSize;
	/**
	 * fewest dimensions of a cluster's subspace
	 */
	public int minDimension;
	/**
	 * fewest objects of a dense cell set
	 */
	public int minSupport;
	/**
	 * fewest objects of a cluster
	 */
	public int density;
	/**
	 * radius of the density in one dimension; it grows with the square root of the
	 * dimensionality
	 */
	public double epsilon;
	/**
	 * fewest objects within epsilon of a core object, itself included
	 */
	public double tau;
	/**
	 * keep only clusters not covered by a cluster in a superspace
	 */
	public boolean maximalClusterOnly;
	/**
	 * the share of a cluster's objects that a cluster in a superspace must hold to cover it
	 */
	public double maximalClusterRate;
	/**
	 * recorded in the log only
	 */
	public int pruningVariants;
	public int reclusteringVol;
	public int usingKernel;

	/**
	 * @return the parameters as KEY=VALUE pairs, each followed by ';'
	 */
	public String toString() {
		return "FILE=" + file + ";DIMENSIONS=" + dimensions + ";CONTDIM=" + continuousDim + ";GRIDSIZE=" + gridSize + ";OVERLAP=" + overlapSize
				+ ";MINDIMENSION=" + minDimension + ";MINSUPPORT=" + minSupport + ";DENSITY=" + density + ";EPSILON=" + epsilon + ";TAU=" + tau
				+ ";MAXIMALONLY=" + maximalClusterOnly + ";MAXIMALRATE=" + maximalClusterRate + ";PRUNING=" + pruningVariants + ";RECLUSTERING="
				+ reclusteringVol + ";KERNEL=" + usingKernel + ";";
	}
}

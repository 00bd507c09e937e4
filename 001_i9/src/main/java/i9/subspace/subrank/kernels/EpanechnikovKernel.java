package i9.subspace.subrank.kernels;

/**
 * Epanechnikov kernel, profile 1 - u^2.
 */
public class EpanechnikovKernel extends Kernel {

	/**
	 * @param dims dimensionality of the subspaces the kernel is used in
	 */
	public EpanechnikovKernel(double epsilon, int dims) {
		super(epsilon);
	}

	protected double profile(double u) {
		return 1.0 - u * u;
	}

	protected double radialIntegral(int d) {
		return 2.0 / (d * (d + 2.0));
	}
}

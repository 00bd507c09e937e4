package i9.subspace.subrank.kernels;

import i9.subspace.subrank.SubRank;

/**
 * Radially symmetric kernel with bandwidth epsilon: the kernel value of a distance is the
 * kernel's profile at distance / epsilon, 0 at or beyond epsilon.
 */
public abstract class Kernel {

	protected double m_epsilon;

	public Kernel(double epsilon) {
		m_epsilon = epsilon;
	}

	/**
	 * @param u distance / epsilon, in [0, 1)
	 * @return the kernel profile at u
	 */
	protected abstract double profile(double u);

	/**
	 * @return integral of profile(r) * r^(d-1) over r in [0, 1]
	 */
	protected abstract double radialIntegral(int d);

	/**
	 * @return the kernel value of dist: profile(dist / epsilon), or 0 for dist &gt;= epsilon
	 */
	public double getScaledKernelValue(double dist) {
		if (dist >= m_epsilon)
			return 0.0;
		return profile(dist / m_epsilon);
	}

	/**
	 * @return the constant that normalises the kernel with bandwidth epsilon to integral 1 in
	 *         dimensionality d, taking SubRank.getDimensionalPart(d) as the volume of the unit
	 *         sphere, as the bandwidth of SubRank does (Epanechnikov: (d + 2) / (2 * volume *
	 *         epsilon^d))
	 */
	public double getDimensionalPart(int d) {
		return 1.0 / (d * SubRank.getDimensionalPart(d) * radialIntegral(d) * Math.pow(m_epsilon, d));
	}
}

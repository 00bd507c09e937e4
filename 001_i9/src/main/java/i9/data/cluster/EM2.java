package i9.data.cluster;

import i9.data.core.DataSet;
import i9.data.core.Matrix;
import i9.data.core.Vector;
import i9.data.core.statistic.CovarianceMatrix;
import i9.data.core.statistic.Gaussian;

import unnamed.Kmeans;

/**
 * EM clustering with Gaussians of full covariance, started from a k-means clustering. Gaussian
 * holds no covariances, so each Gaussian of m_C keeps the variances for its users and carries its
 * inverse covariance matrix and log determinant for the density.
 */
public class EM2 extends EM1 {

	/**
	 * Gaussian with the inverse and the log determinant of its full covariance matrix
	 */
	static class FullGaussian extends Gaussian {

		/** inverse covariance matrix */
		Matrix m_inverse;
		/** log of the determinant of the covariance matrix */
		double m_logDet;

		FullGaussian(int count, CovarianceMatrix c) throws Exception {
			super(c.getNumDimensions(), false, count, c.getMean().getArray(), c.getVariance().getArray());
			m_inverse = c.calcInverseMatrix();
			Jama.Matrix lower = c.chol().getL();
			for (int d = 0; d < c.getNumDimensions(); d++) {
				m_logDet += 2 * Math.log(lower.get(d, d));
			}
		}
	}

	/**
	 * Constructor, one Gaussian for each k-means cluster
	 *
	 * @param file file prefix of the exported means
	 * @param data dataset to work with
	 * @param colsOfData used data columns, none for all dimensions
	 * @param kmeans k-means clustering of the used columns of data
	 * @throws Exception if the k-means clustering failed
	 */
	public EM2(String file, DataSet data, int[] colsOfData, Kmeans kmeans) throws Exception {
		super(file, data, colsOfData, kmeans);
	}

	@Override
	protected CovarianceMatrix newSum() {
		return new CovarianceMatrix(m_cols.length);
	}

	@Override
	protected Gaussian estimate(int count, CovarianceMatrix c) throws Exception {
		return new FullGaussian(count, c);
	}

	@Override
	protected double logDensity(Gaussian g, Vector x) {
		FullGaussian full = (FullGaussian) g;
		Vector dm = new Vector(x);
		dm.subVector(full.getMean());
		return -0.5 * (dm.multInner(full.m_inverse.rightmultiply(dm)) + full.m_logDet
				+ m_cols.length * Math.log(2 * Math.PI));
	}
}

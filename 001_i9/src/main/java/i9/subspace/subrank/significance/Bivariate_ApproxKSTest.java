package i9.subspace.subrank.significance;

import i9.data.core.DBStorage;

/**
 * Approximate two-dimensional Kolmogorov-Smirnov test (Peacock; Fasano and Franceschini) of the
 * data projected on two dimensions against the uniform distribution on their bounding box. The
 * statistic is the largest difference between the data and the uniform fraction in the four
 * quadrants around each object; its p-value follows the approximation of Press et al.
 */
public class Bivariate_ApproxKSTest {

	private double m_pValue;
	private double m_significance;

	public Bivariate_ApproxKSTest(DBStorage data, int[] twoDims, double significance) {
		m_significance = significance;
		int n = data.getSize();
		double[] x = new double[n];
		double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			double[] values = data.readInstance(i).getFeatureArray();
			x[i] = values[twoDims[0]];
			y[i] = values[twoDims[1]];
		}
		m_pValue = test(x, y);
	}

	/**
	 * @return true if uniformity is not rejected at the significance level
	 */
	public boolean isUniform() {
		return m_pValue > m_significance;
	}

	private static double test(double[] x, double[] y) {
		int n = x.length;
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < n; i++) {
			minX = Math.min(minX, x[i]);
			maxX = Math.max(maxX, x[i]);
			minY = Math.min(minY, y[i]);
			maxY = Math.max(maxY, y[i]);
		}
		// a constant dimension is not uniform on an interval
		if (n < 2 || minX == maxX || minY == maxY)
			return 0.0;
		double d = 0.0;
		for (int j = 0; j < n; j++) {
			// data fractions in the quadrants upper right, upper left, lower left, lower right
			int ur = 0, ul = 0, ll = 0, lr = 0;
			for (int i = 0; i < n; i++) {
				if (i == j)
					continue;
				if (y[i] > y[j]) {
					if (x[i] > x[j]) ur++; else ul++;
				} else {
					if (x[i] > x[j]) lr++; else ll++;
				}
			}
			double fx = (x[j] - minX) / (maxX - minX);
			double fy = (y[j] - minY) / (maxY - minY);
			d = Math.max(d, Math.abs(ur / (double) n - (1 - fx) * (1 - fy)));
			d = Math.max(d, Math.abs(ul / (double) n - fx * (1 - fy)));
			d = Math.max(d, Math.abs(ll / (double) n - fx * fy));
			d = Math.max(d, Math.abs(lr / (double) n - (1 - fx) * fy));
		}
		double r = correlation(x, y);
		double sqrtN = Math.sqrt(n);
		return qks(d * sqrtN / (1.0 + Math.sqrt(1.0 - r * r) * (0.25 - 0.75 / sqrtN)));
	}

	private static double correlation(double[] x, double[] y) {
		int n = x.length;
		double mx = 0, my = 0;
		for (int i = 0; i < n; i++) {
			mx += x[i] / n;
			my += y[i] / n;
		}
		double sxy = 0, sxx = 0, syy = 0;
		for (int i = 0; i < n; i++) {
			sxy += (x[i] - mx) * (y[i] - my);
			sxx += (x[i] - mx) * (x[i] - mx);
			syy += (y[i] - my) * (y[i] - my);
		}
		return sxy / Math.sqrt(sxx * syy);
	}

	/**
	 * @return the Kolmogorov tail probability Q(lambda) = 2 sum_{j&gt;=1} (-1)^(j-1) exp(-2 j^2 lambda^2)
	 */
	private static double qks(double lambda) {
		if (lambda < 0.2)
			return 1.0;
		double sum = 0.0;
		double sign = 2.0;
		for (int j = 1; j <= 100; j++) {
			double term = sign * Math.exp(-2.0 * j * j * lambda * lambda);
			sum += term;
			if (Math.abs(term) < 1e-12)
				break;
			sign = -sign;
		}
		return Math.min(1.0, Math.max(0.0, sum));
	}
}

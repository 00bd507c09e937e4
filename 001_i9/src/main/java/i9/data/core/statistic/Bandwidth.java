/*
 * Computes a Gaussian kernel bandwidth by a plug-in rule. plugin sets pilot bandwidths from the
 * interquartile range of an ascending-sorted sample, estimates curvature terms from pairwise
 * kernel sums, refines them over five passes and returns the bandwidth, optionally writing
 * densities at points z into f. calcBandwidth sorts one dimension's values and calls plugin.
 */
package i9.data.core.statistic;

import i9.data.core.DataSet;
import i9.data.core.DoubleVector;
import i9.data.core.Instance;

import java.util.Arrays;

public class Bandwidth {
  /** Calculate x^2 */
  public static double pow2(double val) {
    return val * val;
  }

  /** Calculate x^5 */
  public static double pow5(double val) {
    double p2 = val * val;
    return p2 * p2 * val;
  }

  /** Calculate x^7 */
  public static double pow7(double val) {
    double p2 = val * val;
    return p2 * p2 * p2 * val;
  }

  public static double plugin(double[] x, int n, double[] z, int m, double[] f) {

    int iter = 5;
    double d, xn, xiqr, rt2pi, h, h2, h3, co2, s2, rhat2, rhat3, co1, a, t;
    double s3, id2, id3, tmp1, tmp2, s;
    int i, j, it, jbegin, jend;

    jbegin = 0;
    jend = 0;
    s2 = 0;
    s3 = 0;
    xn = n;

    /* Use IQR to estimate sigma */
    i = (int) (Math.floor(0.75 * n) - 1);
    // With x sorted these are quartile positions; for n = 8 the spread is x[5] - x[2].
    xiqr = x[i];
    i = (int) Math.floor(0.25 * xn);
    xiqr -= x[i];

    rt2pi = Math.sqrt(6.28318529);
    d = Math.sqrt(3.141592645) * 2;
    h2 = .92 * xiqr / Math.pow(xn, 1 / 7.0);
    h3 = .912 * xiqr / Math.pow(xn, 1 / 9.0);

    for (i = 0; i <= n - 2; i++) {
      for (j = i + 1; j <= n - 1; j++) {
        id2 = pow2((x[i] - x[j]) / h2);
        id3 = pow2((x[i] - x[j]) / h3);
        // Because x ascends, later j are farther from x[i], so the inner loop stops once both
        // scaled distances pass their cutoffs.
        if (id2 > 50.0 && id3 > 60.0) {
          break;
        }
        tmp1 = Math.exp(-id2 / 2);
        tmp2 = Math.exp(-id3 / 2);
        s2 += tmp1 * (3 + id2 * (-6 + id2));
        s3 += tmp2 * (-15 + id3 * (45 + id3 * (-15 + id3)));
      }
    }

    // Sums cover only j > i, so doubling adds the mirrored pairs and the second term adds the n
    // pairs i == j, whose kernel factor is 3.
    rhat2 = 2 * s2 / (rt2pi * pow2(xn) * pow5(h2));
    rhat2 += 3 / (rt2pi * xn * pow5(h2));
    rhat3 = -2 * s3 / (rt2pi * pow2(xn) * pow7(h3));
    rhat3 += 15 / (rt2pi * xn * pow7(h3));

    co1 = 1.357 * Math.pow(rhat2 / rhat3, 1 / 7.0);
    co2 = 1 / d;

    a = 1.132795764 / (Math.pow(rhat3, 1 / 7.0) * Math.pow(xn, 1 / 2.0));

    for (it = 1; it <= iter; it++) {
      s2 = 0;
      for (i = 0; i <= n - 2; i++) {
        for (j = i + 1; j <= n - 1; j++) {
          id2 = Math.pow((x[i] - x[j]) / a, 2);
          if (id2 > 50.0) {
            break;
          }
          tmp1 = Math.exp(-id2 / 2);
          s2 += tmp1 * (3 + id2 * (-6 + id2));
        }
      }

      rhat2 = 2 * s2 / (rt2pi * Math.pow(xn, 2.0) * Math.pow(a, 5.0));
      rhat2 += 3 / (rt2pi * xn * Math.pow(a, 5.0));
      a = co1 * Math.pow(co2 / (rhat2 * xn), 1 / 7.0);
    }

    h = Math.pow(co2 / (rhat2 * xn), 1 / 5.0);

    // kernel density of x at the m points of z, stored in f
    for (i = 0; i <= m - 1; i++) {
      s = 0;

      // jbegin and jend bound the x indices near the previous point; indices more than 5
      // bandwidths below z[i] move jbegin forward, which assumes z ascends.
      for (j = jbegin; j <= jend; j++) {
        t = (z[i] - x[j]) / h;
        if (t > 5.0 && j < n - 1) {
          jbegin++;
        } else {
          s += Math.exp(-t * t / 2);
        }
      }

      for (jend = j; jend <= n - 1; jend++) {
        t = (z[i] - x[jend]) / h;
        if (t < -5.0) {
          break;
        }
        s += Math.exp(-t * t / 2);
      }

      f[i] = s / (xn * h * rt2pi);
      // The right scan leaves jend one past the last index summed, so it steps back.
      jend--;
    }

    return h;
  }

  /**
   * Calculate bandwidth
   * @param ds dataset
   * @param dim dimension
   * @return double bandwidth
   */
  public static double calcBandwidth(DataSet ds, int dim, int classLabel, int size) {
    DoubleVector vector = new DoubleVector(1000);

    for (Instance i : ds) {
      // check class label
      if (classLabel < 0 || classLabel == i.classValue()) {
        vector.add(i.value(dim));
        if (vector.size() >= size) {
          break;
        }
      }
    }
    Arrays.sort(vector.getArray(), 0, vector.size());

    // Passing m = 0 with null z and f skips density evaluation, and n is the smaller of the
    // collected count and size.
    return plugin(vector.getArray(), (vector.size() < size) ? vector.size() : size, null, 0, null);
  }
} // Bandwidth

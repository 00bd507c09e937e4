/*
 * Stand-in for the jsc library's one-sample Kolmogorov-Smirnov test, which no package registry
 * serves. Only what SubRank calls, computed with commons-math3.
 */
package jsc.goodnessfit;

import jsc.distributions.Uniform;

import org.apache.commons.math3.stat.inference.KolmogorovSmirnovTest;

public class KolmogorovTest {

  /** The p-value of the test. */
  private final double m_sp;

  /**
   * Tests the sample against the given distribution.
   */
  public KolmogorovTest(double[] data, Uniform dist) {
    m_sp = new KolmogorovSmirnovTest().kolmogorovSmirnovTest(dist.m_distribution, data);
  }

  /**
   * Returns the p-value: the probability of a distance at least this large if the sample came
   * from the distribution.
   */
  public double getSP() {
    return m_sp;
  }
}

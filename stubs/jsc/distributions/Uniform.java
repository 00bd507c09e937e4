/*
 * Stand-in for the jsc library's Uniform distribution, which no package registry serves.
 * Only what SubRank calls: the continuous uniform distribution on [min, max].
 */
package jsc.distributions;

import org.apache.commons.math3.distribution.UniformRealDistribution;

public class Uniform {

  /** The distribution that does the work. */
  public final UniformRealDistribution m_distribution;

  /**
   * The uniform distribution on [min, max]; min must be smaller than max.
   */
  public Uniform(double min, double max) {
    m_distribution = new UniformRealDistribution(min, max);
  }
}

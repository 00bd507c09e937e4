/*
 * Wraps a numeric sequence to give summary statistics and rescalings, converting elements to
 * Double.
 */
package dmc2012

import scala.math.sqrt
import scala.math.exp

class SeqWithMean[T](s: Seq[T])(implicit num: Numeric[T]) {
  def mean() = num.toDouble(s.sum) / s.length
  // sample variance (divides by n - 1)
  def vari() = {
    val m = this.mean
    s.map(num.toDouble(_) - m)
      .map(x => x * x)
      .sum / (s.length - 1)
  }
  def sdev() = sqrt(this.vari)
  def softMax() = {
    val tmp = s.map(x => exp(num.toDouble(x)));
    val sum = tmp.sum;
    tmp.map(_ / sum);
  }
  def normalize() = {
    val minV = num.toDouble(s.min);
    val maxV = num.toDouble(s.max);
    // If all elements are equal, maxV - minV is zero and every result is NaN.
    s.map(x => (num.toDouble(x) - minV) / (maxV - minV));
  }
}

package dmf.om

import dmf._

import scala.collection.mutable

object PerplexityOutlier {
  def apply(): PerplexityOutlier = new PerplexityOutlier
}

/**
 * Outlier miner that is based on t-SNE probability distribution
 */
class PerplexityOutlier extends OutlierMiner {
  /**
   * Must be set through setData before calcOutlierness runs.
   */
  var m: DoubleMatrix = _
  var perplexity: Double = _
  var workingDir: scalax.file.Path = _

  /**
   * Reads the perplexity from the settings
   */
  override def setSettings(settings: Settings): Unit = {
    perplexity = settings.get[Double]("perplexityOM.perplexity")
  }

  /**
   * Sets input matrix
   */
  override def setData(matrix: DoubleMatrix): Unit = {
    m = matrix
  }

  /**
   * Computes for each point the entropy of a Gaussian distribution over the distances to all points
   */
  override def calcOutlierness(subspace: Option[mutable.BitSet]): (Array[Double], Any) = {
    val dm = subspace match {
      case None => m
      // Keeps every row and only the chosen columns, so distances are measured in that subspace
      // alone.
      case Some(x) => m.submatrix(Range(0, m.numRows).toArray, x.toArray).clone()
    }

    val sigma2 = .05

    val n = dm.numRows
    val d = dm.numCols
    val perp = Array.fill(n)(0.0)

    // Cost grows as n * n * d.
    for (i <- 0 until n) {
      val exp = Array.fill(n)(0.0)

      for (j <- 0 until n) {
        var dist = 0.0

        for (k <- 0 until d) {
          dist += (dm(i, k) - dm(j, k)) * (dm(i, k) - dm(j, k))
        }
        // With dist = 4 the exponent is -4 / 2 * 0.05 = -0.1, giving about 0.905; the point itself
        // always gets exp(0) = 1.
        exp(j) = math.exp(-dist / 2 * sigma2)
      }

      // normalisation leaves out the point itself
      var expsum = 0.0
      for (j <- 0 until n) {
        if (j != i) expsum += exp(j)
      }

      var h = 0.0
      for (j <- 0 until n) {
        val pji = exp(j) / expsum
        h -= pji * math.log(pji)
      }

      perp(i) = h
    }

    return (perp, null)
  }

  override def highIsBetter: Boolean = true
}

/*
 * Scores each row of a matrix by how densely other rows surround it in a chosen subset of columns.
 * It takes Euclidean distances to a random sample of rows, turns them into a Gaussian-kernel
 * density, and divides every score by the mean score. After that the average is 1 and low values
 * mark sparse neighbourhoods. The older variant uses a fixed bandwidth and may sample the row
 * itself. The newer one shares each sampled distance with both rows and derives the bandwidth from
 * the data.
 */
package dmf

import collection.mutable.ArrayBuffer
import scala.util.Random

object ApproxDensOutlier {

  def vectorInfo(v: Array[Double]): String = {
    "min = %8.3f    mean = %8.3f    max = %8.3f".format(v.min, v.sum / v.length, v.max)
  }

  def approxDensOutlier_old(m: DoubleMatrix, numNeighbors: Int, subspace: List[Int]): Array[Double] = {

    def kernel(x: Double, d: Double): Double = {
      // gauss kernel
      math.exp(-x*x / (2 * d))
    }

    val sigma2 = 0.5

    val N = m.numRows
    val debug = true

    if (debug) println("\nsubspace: %s".format(subspace mkString ", "))

    val out: Array[Double] = Array.fill(N)(0.0)
    for (v1 <- 0 until N) {
      // The shuffled order still holds v1, so the row can be counted as its own neighbour at
      // distance 0.
      val usedNeighbors = Random.shuffle((0 until N).toList).toArray
      var dens = 0.0
      for (j <- 0 until numNeighbors) {

        var dist = 0.0
        for (d <- subspace)
          dist += (m(v1, d) - m(usedNeighbors(j), d)) * (m(v1, d) - m(usedNeighbors(j), d))
        dist = math.sqrt(dist) // EUCLIDEAN DISTANCE.
        // With d = 0.5 the kernel is exp(-x²), so distance 1 adds about 0.37.
        dens += kernel(dist, sigma2)
      }
      out(v1) = dens / numNeighbors
    }
    println("before normalization: " + vectorInfo(out))
    val avgOutlierness = out.sum / out.length
    for (i <- 0 until N) out(i) = out(i) / avgOutlierness
    println("after normalization:  " + vectorInfo(out))
    out
  }

  def approxDensOutlier(m: DoubleMatrix, numNeighbors: Int, subspace: List[Int]): Array[Double] = {

    var sigma2 = 0.5

    def kernel(x: Double): Double = {
      // gauss kernel
      math.exp(-x * x / (2 * sigma2))
    }

    val N = m.numRows
    val debug = true

    if (debug) println("\nsubspace: %s".format(subspace mkString ", "))

    val out: Array[Double] = Array.fill(N)(0.0)
    val dists: Array[ArrayBuffer[Double]] = Array.fill(N)(new ArrayBuffer[Double])
    for (v1 <- 0 until N) dists(v1).sizeHint(2 * numNeighbors)

    for (v1 <- (0 until N)) {
      // Self is removed before taking the sample, so when numNeighbors is at least N only N-1 rows
      // are used.
      val usedNeighbors = Random.shuffle((0 until N).toList).filterNot(_ == v1).take(numNeighbors)

      for (j <- usedNeighbors) {

        var dist = 0.0
        for (d <- subspace)
          dist += (m(v1, d) - m(j, d)) * (m(v1, d) - m(j, d))
        dist = math.sqrt(dist) // euclidian distance
        // Each distance is stored for both rows, so a row can gather more than numNeighbors
        // entries, hence the sizeHint of twice that.
        dists(v1) += dist
        dists(j) += dist
      }
    }

    for (t <- 0 until N)
      dists(t) = dists(t).sorted

    // Takes the entry at position numNeighbors/2 of each sorted list, e.g. the 101st of 200, and
    // averages it over rows.
    val avgNNdist = Array.tabulate(N)(v1 => dists(v1)(numNeighbors / 2)).sum / N
    // kernel reads this var, so it must be set before the scores below are computed.
    sigma2 = avgNNdist * avgNNdist

    for (t <- (0 until N)) {
      // Only the 10 nearest distances count, and the divisor shrinks for rows holding fewer than
      // 10.
      out(t) = dists(t).take(10).map(kernel).sum / math.min(10, dists(t).length)
    }

    println("avgNNdist = " + avgNNdist)
    println("before normalization: " + vectorInfo(out))
    val avgOutlierness = out.sum / out.length
    // E.g. scores 0.2 and 0.6 have mean 0.4 and become 0.5 and 1.5.
    for (t <- 0 until N) out(t) = out(t) / avgOutlierness
    println("after normalization:  " + vectorInfo(out))
    out
  }

}

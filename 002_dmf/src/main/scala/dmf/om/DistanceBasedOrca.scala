/*
 * Scores each row of a matrix by the largest distance in its k-neighbour buffer, optionally using
 * only the columns in a bit set. setSettings and setData must run before calcOutlierness, which
 * reads k and the matrix. Rows go in blocks, and after each block a cutoff from the highest scores
 * so far lets later rows stop searching early.
 */
package dmf.om

import scalax.file.Path
import dmf._
import scala.collection.mutable.BitSet

class DistanceBasedOrca extends OutlierMiner {
  var workingDir: Path = _
  var m: DoubleMatrix = _
  var k: Int = _

  /** Settings keys:
   *  	DistanceBased.k : Int
   */
  def setSettings(settings: Settings) {
    k = settings.get[Int]("DistanceBased.k")
  }

  def setData(matrix: DoubleMatrix) {
    m = matrix 
  }

  def calcOutlierness(subspace: Option[BitSet]) = {
    val data = subspace match {
      case None => m
      case Some(x) => m.submatrix(Range(0, m.numRows).toArray, x.toArray).clone
    }

    // Each block holds a tenth of the rows, at least one: 25 rows give blocks of 2, and 5 rows
    // give 1.
    val blocksize = math.max(1, data.numRows / 10)
    val allInd = Range(0, data.numRows).toList
    val topOutliers = new SortedBufferKeepHigh[Double](blocksize)
    val nn = Array.fill(data.numRows)(new NNBuffer(k))
    // Starting at zero, the cutoff prunes nothing in the first block, since no distance is below
    // zero.
    var c = 0.0
    
    for (blockInd <- allInd.grouped(blocksize)) {
      for (i <- blockInd) {
        var p = 0
        var innerLoopBreak = false
        while (p < data.numRows && !innerLoopBreak) {
          if (p != i) {
	          var distToP = 0.0
		      for (j <- 0 until data.numCols) {
		        val diff = data(i, j) - data(p, j)
		        distToP += diff * diff
		      }
            distToP = math.sqrt(distToP)
            nn(i) add (new Neighbor(p, distToP))
            // once k neighbours are closer than the cutoff, this point cannot be a top outlier
            if (nn(i).length == k && nn(i).max.dist < c) {
              innerLoopBreak = true
            }
          }
          p += 1
        }
        topOutliers.add(nn(i).max.dist)
      }
      c = topOutliers.min
    }
    
    val output = Array.tabulate(data.numRows)(i => nn(i).max.dist)
    
    (output, null)
  }
  def highIsBetter() = true
}

object DistanceBasedOrca {
  def apply() = {
    new DistanceBasedOrca()
  }
}

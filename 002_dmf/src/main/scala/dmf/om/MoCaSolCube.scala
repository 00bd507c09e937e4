/*
 * Scores objects in a column subspace by Monte Carlo sampling of boxes laid out in rank space
 * rather than value space. setData must run before calcOutlierness, because it builds the
 * per-column rank tables that testSubspace reads to place each box. Each run draws a center, keeps
 * the objects that fall inside the box in every chosen column, and records that count as the
 * center's density. Center draws favour objects that have no density yet and have been covered by
 * few boxes. At the end, approximateMode picks how the densities are scaled by a mean, and
 * highIsBetter reports false.
 */
package dmf.om

import dmf.Helpers.Random
import dmf._
import dmf.Implicits._

import scala.collection.mutable
import scalax.file.Path

object MoCaSolCube {
  def apply() = {
    new MoCaSolCube
  }
}

class MoCaSolCube extends OutlierMiner {

  /**
   * Both tables stay null until setData runs; testSubspace dereferences them directly.
   */
  var rankToInd, indToRank : Array[Array[Int]] = null
  var m : DoubleMatrix = null
  implicit var out = Helpers.outputStdOut
  
  // Settings
  var numRuns : Int = _
  var boxSizeRatio : Double = _
  var approximateMode : String = _
  var workingDir : Path = null
  
  override def setSettings(settings : Settings) : Unit = {
    numRuns         = settings.get[Int]("MoCaSolCube.numRuns")
    boxSizeRatio    = settings.get[Double]("MoCaSolCube.boxSizeRatio")
    approximateMode = settings.get[String]("MoCaSolCube.approximateMode")
  }
  
  def setData(matrix : DoubleMatrix) : Unit = {
    m = matrix
    val indices = prepareIndices
    rankToInd   = indices._1
    indToRank   = indices._2
  }
  
  /**
   * None tests every column. The second element of the result is always null.
   */
  override def calcOutlierness(subspace : Option[mutable.BitSet]) : (Array[Double], Object) = {
    
    val ds = subspace match {
      case None    => testSubspace(numRuns, 0 until m.numCols toArray)
      case Some(x) => testSubspace(numRuns, x.toArray)
    }
    
    (ds, null)
  }  
  
  // Prepares data such that rankToInd(r)(c) gives the index of the object
  // with rank r in column c. Furthermore, indToRank(i)(c) gives the
  // rank of object i in column c.
  private def prepareIndices = {
    val rankToInd = Array.fill(m.numRows, m.numCols)(0);
    val indToRank = Array.fill(m.numRows, m.numCols)(0);
    
    val n = m.numRows
    for (j <- 0 until m.numCols) {
      // Pairing each value with its row index lets the sorted order be mapped back to rows.
      // Because sortBy is stable, equal values keep row order, so each tie gets a distinct rank.
      val tosort = (Array.tabulate(n)((i: Int) => (m(i,j), i)));
      val sorted = tosort.sortBy(_._1);
      for (v <- 0 until n) {
        rankToInd(v)(j) = sorted(v)._2;
        indToRank(sorted(v)._2)(j) = v; 
      }
    }
    (rankToInd, indToRank)
  }
  
  /**
   * Only objects that are still without a density (-1) get weight exp(-nSelected); past centers
   * get 0. For example, nSelected 0 and 2 give weights 1 and 0.135, which normalise to 0.881 and
   * 0.119. If every object already has a density, the sum is 0 and the draw falls back to uniform.
   */
  private def updateProbabilities(prob : Array[Double], nSelected : Array[Int], densities : Array[Double]) = {
    for (i <- 0 until prob.length)
      prob(i) = if (densities(i) == -1) math.exp(-nSelected(i)) else 0.0
    val sum = prob.sum
    if (sum != 0) {
      for (i <- 0 until prob.length)
        prob(i) = prob(i) / sum
    } else {
      for (i <- 0 until prob.length)
        prob(i) = 1.0 / prob.length
    }
  }
  
  /**
   * The result is used as an exclusive upper bound, so the box spans 2*boxSize ranks. For example,
   * center 3, boxSize 5 and nMax 100 give (-2, 8), which shifts to (0, 10).
   */
  private def genBoxBoundaries(center : Int, nMax : Int, boxSize : Int) : (Int,Int) = {
    var boxL = 0
    var boxU = 0
    // Generate the box boundaries such that it is always of equal size. Shift
    // it to the left or right as necessary.
    boxL = center - boxSize
    boxU = center + boxSize
    if (boxL < 0) {
      boxU -= boxL
      boxL = 0
    } else if (boxU > nMax) {
      boxL -= boxU - nMax
      boxU = nMax
    }
    (boxL,boxU)
  }
  
  // Returns density estimations for the given subspace
  // N... number of objects
  // prob(i)... probability of choosing object i as the center of the next box
  // nSelected(i)... number of boxes that contained object i
  // densities(i)... density estimation of the i-th object
  def testSubspace(numRuns : Int, subspace : Array[Int]) : Array[Double] = {
    val debug = false
    val N = m.numRows
    val prob = Array.fill(N)(1.0 / N)
    // boxSize is the half-width in ranks, and the ratio is spread as its d-th root per column. For
    // example, ratio 0.01, d=2 and N=1000 give 0.1*1000/2 = 50, that is 100 ranks per column.
    val boxSize = (math.pow(boxSizeRatio, 1.0 / subspace.length) * N / 2).toInt
    if (debug) out.println("\nsubspace: %s".format(subspace.mkString(", ")))
    if (debug) out.println("boxSize = %d".format(boxSize))
    val pointsInBox = Array.fill(numRuns)(0)
    val densities = Array.fill(N)(-1.0)
    val nSelected = Array.fill(N)(0)
    // Test many random boxes
    for (t <- 0 until numRuns) {
      // An object is inside the box only when its count reaches subspace.length, meaning it fell
      // inside the interval in every column.
      val timesIncluded = Array.fill(N)(0)
      val c = Random.nextIntWeighted(prob)
      for (v <- subspace) {
        val pos = indToRank(c)(v)
        val (boxL, boxU) = genBoxBoundaries(pos,N,boxSize)
        for (k <- boxL until boxU) {
          val i = rankToInd(k)(v)
          timesIncluded(i) += 1
        }
      }
      pointsInBox(t) = timesIncluded.count(_ == subspace.length)
      
        // A center drawn again overwrites its earlier density. After the first draw this is only
        // possible once the draw has fallen back to uniform.
        densities(c) = pointsInBox(t)

      // Update nSelected(i)
      for ((timesIncluded, i) <- timesIncluded.zip(0 until N)) {
        if (timesIncluded == subspace.length) {
          nSelected(i) += 1
        }
      }

      // Update probabilities of selection
      updateProbabilities(prob, nSelected, densities)
    }
    if (debug) out.println("Average pointsInBox:           " + pointsInBox.sum.toDouble / pointsInBox.length)
    if (debug) out.println("Maximum pointsInBox:           " + pointsInBox.max)
    if (debug) out.println("Average nSelected:             " + nSelected.sum.toDouble / nSelected.length)
    if (debug) out.println("Maximum nSelected:             " + nSelected.max)
    if (debug) out.println("Minimum values of nSelected:   " + nSelected.sorted.take(40).mkString(", "))
    if (debug) out.println("Minimum values of pointsInBox: " + pointsInBox.sorted.take(40).mkString(", "))
    val pointsInBoxAvg = pointsInBox.sum.toDouble / pointsInBox.length
    val pointsInBoxRatio = Array.tabulate(pointsInBox.length)(i => pointsInBox(i) / pointsInBoxAvg)
    if (debug) out.println("     (ratio of mean)         : " + pointsInBoxRatio.sorted.take(5).mkString(", "))
    if (debug) for (i <- Range(0, m.numRows)) println("%4d.    density = %8.3f    nSelected = %8d    prob = %8.3f"
                                                    .format(i,    densities(i),      nSelected(i),      prob(i)*1000))
    // "none" divides sampled densities by the average box count and gives unsampled objects 1.0.
    // "default" first fills unsampled objects with nSelected+1; since no -1 remains after that
    // fill, the mean is taken over all objects. "full" uses nSelected alone. Any other string
    // throws a MatchError.
    approximateMode match {
      case "none" =>
        for (i <- 0 until N) {
          densities(i) = if (densities(i) != -1) densities(i) / pointsInBoxAvg else 1.0
        }
      case "default" =>
        for (i <- 0 until N) {
          densities(i) = if (densities(i) == -1) nSelected(i) + 1 else densities(i)
        }
        val avg = densities.filter(_ != -1).toSeq.mean
        for (i <- 0 until N) {
          densities(i) = if (densities(i) != -1) densities(i) / avg else 1.0
        }
      case "full" =>
        for (i <- 0 until N) {
          densities(i) = nSelected(i).toDouble
        }
        val avg = densities.toSeq.mean
        densities.transform(_ / avg)
    }
    densities
  }

  def highIsBetter() = false

}

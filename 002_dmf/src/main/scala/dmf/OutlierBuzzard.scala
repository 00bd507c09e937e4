/*
 * Repeats the density scoring over 50 random 13-column subspaces using 200 sampled neighbours. It
 * keeps each run's scores and its columns as a bitset. For a fixed list of row indices it then
 * prints every run's score in ascending order next to that run's subspace, pausing for input
 * between rows. A Pearson correlation helper is also provided.
 */
package dmf

import collection.mutable.BitSet
import util.Random
import math._

class OutlierBuzzard(m: DoubleMatrix, target: Array[Double]) {

  /**
   * Emits one character per bit below maxBit, e.g. {0, 2} with maxBit 4 gives "1010".
   */
  def bitsetToString(b: BitSet, maxBit: Int): String = {
    (for (i <- Range(0, maxBit))
      yield (if (b(i)) "1" else "0")) mkString ""
  }

  /**
   * Pearson correlation from caller-supplied means; the (N-1) divisions cancel out, and a constant
   * vector gives 0/0, so NaN.
   */
  def calcCorrelation(v1: Array[Double], v2: Array[Double], m1: Double, m2: Double): Double = {
    require(v1.length == v2.length)

    val N = v1.length

    var corr = 0.0
    var varV1 = 0.0
    var varV2 = 0.0
    for (i <- 0 until N) {
      corr += (v1(i) - m1) * (v2(i) - m2)
      varV1 += (v1(i) - m1) * (v1(i) - m1)
      varV2 += (v2(i) - m2) * (v2(i) - m2)
    }
    varV1 /= (N - 1).toDouble
    varV2 /= (N - 1).toDouble
    corr /= (N - 1).toDouble
    corr /= sqrt(varV1 * varV2)

    corr
  }

  def subspaceFramework: Unit = {

    val N = m.numRows
    val numNeighbors = 200
    println("number of neighbors = " + numNeighbors)
    val runs = 50
    val allResults = Array.fill(runs, N)(0.0)
    val spaces: Array[BitSet] = Array.fill(runs)(new BitSet(m.numCols))
    for (t <- 0 until runs) {
      // Picks distinct columns; with fewer than 13 columns, take simply returns all of them.
      val curSpace = Random.shuffle(Range(0, m.numCols).toList).take(13).sorted
      for (j <- 0 until m.numCols) {
        if (curSpace exists (_ == j)) spaces(t)(j) = true
      }
      allResults(t) = ApproxDensOutlier.approxDensOutlier(m, numNeighbors, curSpace)
    }

    val goodObjects = List(4, 129, 137, 150, 153, 197, 222, 258, 261, 264, 270, 377, 385, 396, 403, 419, 447, 471, 498, 516, 527, 601, 618, 625, 637, 638, 676, 720, 731, 744, 794, 891, 909, 910, 935, 963, 971, 981, 997)
    // analyze outliers
    for (i <- goodObjects) {

      println("object: " + i)
      val resForObject = (t: Int) => allResults(t)(i)
      // The original run index travels with each score, so after sorting from lowest density up
      // each line can be traced back to its run.
      val sortedResForObject = Array.tabulate(runs)(t => (resForObject(t), spaces(t), t)).sortBy(_._1)
      for (t <- Range(0, runs)) {
        val (score, space, origT) = sortedResForObject(t)
        println("%s %-80s %6.3f %3d".format(bitsetToString(space, m.numCols), space, score, origT))
      }

      // Blocks until a line is entered, so the output can be read one object at a time.
      readLine()
    }
  }

}

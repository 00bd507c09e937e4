/*
 * Mass estimation: builds random split trees over row samples and scores a vector by the average
 * number of sample rows that share its leaf. buildTreeEnsemble takes each tree's sample from
 * StrictResampling, whose queue carries over between calls. It sets per-column bounds from that
 * sample and grows the tree with buildSingleTree. estimateDensityOfDB then sends each row through
 * every tree with parseTree. Scored matrices need the same column layout as origData.
 */
package dmf.om

import scala.collection.mutable.ListBuffer
import scala.util.Random
import dmf._

class MassEstimation(origData: DoubleMatrix, var maxHeightLevel: Int) {
  object NextAttribute {
    var maxDim = origData.numCols
    var curInd = Array.fill(maxHeightLevel)(0)

    def apply(l: Int) = {
      val ret = curInd(l)
      curInd(l) = (curInd(l) + 1) % maxDim
      ret
    }
  }

  object StrictResampling {
    var remainingIndices = ListBuffer[Int]()

    def genIndices(max: Int) = ListBuffer(Random.shuffle(Range(0, max).toList): _*)

    /**
     * Tops up the queue with whole shuffles of all row indices, so every row is used once per pass
     * before any repeats. With 300 rows and phi 500, two shuffles (600) are appended, 500 are
     * taken and 100 stay for the next tree.
     */
    def getNextIndices(phi: Int) = {
      while (phi > remainingIndices.length) {
        remainingIndices ++= genIndices(origData.numRows)
      }
      val (usedIndices, remainingIndicesTmp) = remainingIndices.splitAt(phi)
      remainingIndices = remainingIndicesTmp

      usedIndices
    }

    def getNextMatrix(phi: Int) = {
      val usedIndices = getNextIndices(phi)
      origData.submatrix(usedIndices.toArray, origData.colRange.toArray).clone()
    }
  }

  /**
   * Only leaves get a size, which is the count of sample rows that ended there; inner nodes keep
   * size 0.
   */
  case class hdNode(var l: hdNode, var r: hdNode, var splitAtt: Int, var splitVal: Double, var size: Int,
    var leaf: Boolean)

  def buildSingleTree(sample: ListBuffer[Int], min: Array[Double], max: Array[Double], level: Int): hdNode = {
    def randInterval(min: Double, max: Double) = Random.nextDouble() * (max - min) + min

    val l = level
    val node: hdNode = hdNode(null, null, 0, 0, 0, true)

    if (sample.length == 0) {
      node
    } else {
      if (l < maxHeightLevel) {
        // split on a random attribute at a random value within its current bounds
        val q = Random.nextInt(origData.numCols)
        // p lies between the column's current lower and upper bounds, so each child's range
        // shrinks on that column.
        val p = randInterval(max(q), min(q))
        val (sampleL, sampleR) = (sample.partition { case i => origData(i, q) < p })
        node.splitAtt = q
        node.splitVal = p
        var maxMod = max.clone
        var minMod = min.clone
        maxMod(q) = p
        minMod(q) = p
        node.leaf = false
        // Rows below p go left with upper bound p on column q, and the rest go right with lower
        // bound p.
        node.l = buildSingleTree(sampleL, min, maxMod, l + 1)
        node.r = buildSingleTree(sampleR, minMod, max, l + 1)
        node
      } else {
        node.leaf = true
        node.size = sample.length
        node
      }
    }
  }

  def buildTreeEnsemble(iter: Int, phi: Int) = {
    Array.tabulate(iter) {
      t => {
        val sample = StrictResampling.getNextIndices(phi)
        val min = Array.fill(origData.numCols) { 0.0 }
        val max = Array.fill(origData.numCols) { 0.0 }
        origData.colRange.foreach {
          j =>
            {
              val vec = sample.map { i => { origData(i, j) } }
              val mini = vec.min
              val maxi = vec.max
              min(j) = mini
              max(j) = maxi
            }
        }

        buildSingleTree(sample, min, max, 0)
      }
    }
  }

  def parseTree(v: Seq[Double], root: hdNode): hdNode = {
    if (root.leaf)
      root
    else {
      val q = root.splitAtt
      val p = root.splitVal
      // The test must match the partition in buildSingleTree (less than goes left), or vectors
      // reach leaves whose counts don't describe them.
      if (v(q) < p)
        parseTree(v, root.l)
      else
        parseTree(v, root.r)
    }
  }

  def estimateDensityOfVec(v: Seq[Double], treeArray: Array[hdNode]) = {
    var sum = 0.0

    for (t <- treeArray.indices) {
      val leaf = parseTree(v, treeArray(t))
      sum += leaf.size
    }

    // Example: leaves of size 4, 10 and 1 over three trees give 5.0; a low mass means few sample
    // rows fell in the same regions.
    sum / (treeArray.length)
  }

  def estimateDensityOfDB(m: DoubleMatrix, treeArray: Array[hdNode]) =
    Array.tabulate(m.numRows) {
      i => estimateDensityOfVec(m.row(i), treeArray)
    }
}

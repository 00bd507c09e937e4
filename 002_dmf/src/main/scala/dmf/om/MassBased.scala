/*
 * Scores every row of the data by mass estimation. It can first keep only the columns in a
 * subspace bitset. It then builds 1000 trees of height 10, each from 500 resampled rows, and
 * returns each row's mean leaf mass with null as the second element. setData must run before
 * calcOutlierness.
 */
package dmf.om

import scala.collection.mutable.BitSet
import scalax.file.Path
import dmf.DoubleMatrix
import dmf.Settings

class MassBased extends OutlierMiner {
  var m: DoubleMatrix = _
  var workingDir: Path = _

  def setSettings(settings: Settings) {
  }

  def setData(matrix: DoubleMatrix) {
    this.m = matrix
  }

  def calcOutlierness(subspace: Option[BitSet]) = {
    val matrix = (subspace match {
      case None => m
      case Some(x) => m.submatrix(Range(0, m.numRows).toArray, x.toArray).clone()
    })
    val me = new MassEstimation(matrix, 10)
    val trees = me.buildTreeEnsemble(1000, 500)
    val output = me.estimateDensityOfDB(matrix, trees)
    (output, null)
  }

  def highIsBetter = false
}

object MassBased {
  def apply() = new MassBased()
}

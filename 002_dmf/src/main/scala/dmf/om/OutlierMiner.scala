package dmf.om

import scala.collection.mutable.BitSet

import dmf.DoubleMatrix
import scalax.file.Path
import dmf.Settings

trait OutlierMiner {
    var workingDir : Path

    /**
     * workingDir is set first because calcOutlierness may write into it, as OutRes does with its
     * log. run always scores the full space by passing None.
     */
    final def run(settings: Settings, m : DoubleMatrix, workingDir : Path = Path(".")) : (Array[Double], Any) = {
        this.workingDir = workingDir
        setSettings(settings)
        this.setData(m)
        this.calcOutlierness(None)
    }

    def setData(m: DoubleMatrix): Unit
    def setSettings(settings: Settings): Unit
    /** Calculate the outlierness of each data point.
      * If subspace is specified, then it should calculate the outlierness in the given subspace.
      *
      * Returns a tuple (outlierness, subspaces)
      * outlierness - the outlierness for each data point as a vector
      * subspaces - TODO: need to think about what would be a suitable format for different oms
      *
      * */
    def calcOutlierness(subspace: Option[BitSet]) : (Array[Double], Any)
    def highIsBetter : Boolean

    /**
     * Gives true when x ranks above y in this miner's direction. Equal values give false either
     * way.
     */
    def outliernessCmp(x : Double, y : Double) = {
        if (this.highIsBetter)
            x > y
        else
            y > x
    }
}

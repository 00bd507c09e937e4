/*
 * Scores each row by the negated mean exponential kernel of its Euclidean distances to every row,
 * optionally within a column subset. setSettings and setData must both run before calcOutlierness,
 * which reads sigma and the stored matrix.
 */
package dmf.om

import dmf._
import scala.collection.mutable
import scala.math._

/**
 * A very simple outlier degree
 */
class ApproxOutlier
extends OutlierMiner
{
    var m : DoubleMatrix = null
    var qual = 0.0
    var sigma = 0.0
    var workingDir: scalax.file.Path = _

    def setSettings (settings: Settings)
    {
        this.qual = settings.get[Double]("ApproxOutlier.qual")
        this.sigma = settings.get[Double]("ApproxOutlier.sigma")
    }

    /**
     * Sets the data
     * @param matrix the data
     */
    def setData (matrix: DoubleMatrix)
    {
        this.m = matrix
    }

    def calcOutlierness (subspace: Option[mutable.BitSet]) =
    {
        val matrix = subspace match {
            case None => this.m
            case Some(x) => this.m.submatrix((0 until this.m.numRows).toArray,x.toArray).clone
        }

        val out = Array.fill[Double](matrix.numRows)(0.0)

        for (i <- 0 until matrix.numRows) {
            for (j <- (0 until matrix.numRows)) {
                var dist = 0.0
                for (d <- 0 until matrix.numCols) {
                    dist += (matrix(i,d)-matrix(j,d))*(matrix(i,d)-matrix(j,d))
                }
                dist = sqrt(dist)
                // Row i is also compared with itself, adding exp(0)=1; two rows at distance 2 with
                // sigma 1 each sum to 1+exp(-1)≈1.368.
                out(i) += exp(-dist/(2*this.sigma))
            }
        }
        // Dividing by the row count and negating keeps scores in [-1, -1/n] for positive sigma;
        // the pair above gets about -0.684.
        out.transform(a => -a / matrix.numRows)

        (out,null)
    }

    def highIsBetter = true
}

object ApproxOutlier
{
    /**
     * Factory method
     * @return an instance of this class
     */
    def apply () = new ApproxOutlier
}

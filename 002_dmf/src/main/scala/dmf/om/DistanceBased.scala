/*
 * Scores each row of a matrix by its Euclidean distance to its k-th nearest other row, optionally
 * over a column subset. setSettings and setData must run first, since calcOutlierness reads k and
 * m.
 */
package dmf.om

import scala.collection.mutable.BitSet
import scalax.file.Path

import dmf.DoubleMatrix
import dmf.Settings

class DistanceBased extends OutlierMiner {
	def setSettings(settings: Settings): Unit = {
		k = settings.get[Int]("DistanceBased.k")
	}
	def setData(matrix: DoubleMatrix): Unit = {
		m = matrix
	}
	def calcOutlierness(subspace: Option[BitSet]): (Array[Double], Null) = {
		val mat = subspace match {
			case None => m
			// Keeps every row but only the subspace's columns.
			case Some(x) => m.submatrix((0 until m.numRows).toArray, x.toArray).clone
		}
		class Neighbor(val index:Int, var dist:Double) {
			override def toString = "N(%d, %f)".format(index, dist)
		}
		// holds the nearest neighbors
		val nn = Array.fill(mat.numRows)(null:Array[Neighbor])
		
		// for each vector, get the nearest neighbors
		val output = Array.tabulate(mat.numRows) { i =>
			// The row's own entry keeps Double.MaxValue, so it sorts after every real neighbor.
			val neighbors = Array.tabulate(mat.numRows) { j => new Neighbor(j, Double.MaxValue) }
			for (v <- 0 until mat.numRows; if (v != i)) {
			    neighbors(v).dist = 0.0
				for (k <- 0 until mat.numCols) {
					val diff = mat(i, k) - mat(v, k)
					neighbors(v).dist += diff * diff
				}
				// For example, differences 3 and 4 give sqrt(9+16) = 5.
				neighbors(v).dist = math.sqrt(neighbors(v).dist).toDouble
			}

			// get the nearest neighbors
			nn(i) = neighbors.sortWith( (n1,n2) => n1.dist < n2.dist).take(k)
			// return the distance of the current object to the kth nearest neighbor
			nn(i).last.dist
		}
		
		(output, null)
	}
	
	/**
	 * A larger k-distance means a sparser neighborhood, so more outlying.
	 */
	def highIsBetter: Boolean = true
	
	var m: DoubleMatrix = _
	var k: Int = _
	var workingDir: Path = _
}

object DistanceBased {
	def apply() = new DistanceBased
}

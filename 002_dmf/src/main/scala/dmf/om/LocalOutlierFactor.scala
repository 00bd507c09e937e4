/*
 * Scores each row of a matrix by the Local Outlier Factor, using all columns or only those in a
 * given subspace. setSettings must set minPts and setData the matrix before calcOutlierness runs.
 * That method finds each row's minPts nearest rows by brute-force Euclidean distance. From those
 * it derives a local reachability density per row, then divides the neighbours' mean density by
 * the row's own.
 */
package dmf.om

import dmf._
import scala.math.sqrt
import scalax.file.Path

/**
 * Implementation of the Local Outlier Factor (LOF) outlier mining algorithm.
 */
class LocalOutlierFactor private extends OutlierMiner {

  var m : DoubleMatrix = _
  var minPts : Int = _
  var workingDir : Path = _

  def setSettings(settings : Settings) {
    this.minPts = settings.get[Int]("LocalOutlierFactor.minPts")
  }
  
  def setData(matrix : DoubleMatrix) {
    this.m = matrix
  }
  
  def calcOutlierness(subspace : Option[scala.collection.mutable.BitSet]) : (Array[Double], Any) = {
    //get the current working data
    val current : DoubleMatrix = subspace match {
      case None => this.m
      // Keeps every row but only the columns whose indices are in the bit set.
      case Some(s) => this.m.submatrix(Range(0, m.numRows).toArray, s.toArray).clone
    }
    
    val verzweiflungGross = false
        
    if (verzweiflungGross) { //for test reasons only
      println("subspace: " + subspace)
      println("dim of new matrix: " + current.numCols)
      println("minpts: " + minPts)
    }

    //calculate neighbors    
    val nn : Array[Array[Neighbor]] = Array.fill(current.numRows)(null)
    
    var i = 0
    while (i < current.numRows) {
      // Every entry starts at Double.MaxValue, and the row itself keeps it, so it sorts last.
      val neighbors = Array.tabulate(current.numRows)(x => new Neighbor(x, Double.MaxValue))
      
      var j = 0
      while (j < current.numRows) {
        if (j != i) {
          neighbors(j).dist = 0.0
        
          for (k <- 0 until current.numCols) {
            val diff = current(i,k) - current(j,k)
            neighbors(j).dist += diff*diff
          }
          
          neighbors(j).dist = sqrt(neighbors(j).dist)
        }
        
        j += 1
      }
              
      nn(i) = neighbors.sortWith((n1 : Neighbor, n2 : Neighbor) => n1.dist < n2.dist).take(minPts)
      
      //INTEGRITY CHECK
      for (k <- 0 until nn(i).size)
        // Row i itself is taken only when minPts is at least the row count.
        if (i == nn(i)(k).index)
          throw new DmfException("LocalOutlierFactor.calcOutlierness", "undefined neighborbood", "object %d contains itself as its %d. neighbor".format(i, k))
          
      i += 1
    }
    
    val lrd = Array.tabulate(current.numRows)(i => {
        //sum of reachability distances of the k nearest neighbors
        var sumReachDists = 0.0
        
        for (k <- 0 until nn(i).size) {
          val nnIndex = nn(i)(k).index
          val realDist = nn(i)(k).dist
          // The neighbour's last kept entry gives its k-distance. The reachability distance is the
          // larger of the two, e.g. a real distance of 2 against a k-distance of 3 gives 3.
          val miniDist = nn(nnIndex).last.dist
          
          sumReachDists += (if (realDist > miniDist) realDist else miniDist)
        }
        
        //local reachability density 
        val curLrd = 1.0 / (sumReachDists / minPts.toDouble)
        curLrd
      })
    
    val output = Array.tabulate(current.numRows)(i => {
      //calculate ratio
      var sumLrds = 0.0
      
      for (k <- 0 until nn(i).size) {
        val nnIndex = nn(i)(k).index
        sumLrds += lrd(nnIndex)
      }
      
      // With neighbour densities 2 and 4, own density 1 and minPts 2, the score is (6/1)/2 = 3.
      val out = sumLrds / lrd(i) / minPts.toDouble
        
      out
    })
    
    if (verzweiflungGross) {
      println("number of objects better than object 0: " + output.filter(_ > output(0)).size)
    }
    
    (output, null)
  }
  
  override def highIsBetter() : Boolean = true
  
}

/**
 * Factory for LocalOutlierFactor instances.
 */
object LocalOutlierFactor {
  //instantiate a new LOF object
  def apply() : LocalOutlierFactor = {
    // The constructor is private, so instances come only from here.
    new LocalOutlierFactor()
  }
}

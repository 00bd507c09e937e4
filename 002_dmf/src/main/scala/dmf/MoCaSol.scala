package dmf

import Helpers.Random._
import Helpers._

class MoCaSol(m: DoubleMatrix) {

  val (rankToInd, indToRank) = prepareIndices
  private def prepareIndices() = {

    val rankToInd = Array.fill[Int](m.numRows, m.numCols)(0)
    val indToRank = Array.fill[Int](m.numRows, m.numCols)(0)
    val N = m.numRows

    // for every dimension
    for( j <- 0 until m.numCols ) {
      // sort the column ...
      val tosort = Array.tabulate(N){ i => (m(i,j), i)}
      val sorted = tosort.sortBy(_._1)

      // ... and obtain the permutations and their inverses
      for( v <- 0 until N ) {
        // The two arrays are inverse permutations per column: rank to row index and row index to
        // rank.
        rankToInd(v)(j) = sorted(v)._2
        indToRank(sorted(v)._2)(j) = v
      }
    }
    (rankToInd, indToRank)
  }

  private def updateProbabilities( prob: Array[Double], nSelected: Array[Int], densities: Array[Double] ) {
    for( i <- 0 until prob.length ) {
      // Only objects never used as a box center (density still -1) can be drawn, weighted
      // exp(-nSelected) so objects already inside many boxes are drawn less often.
      prob(i) = if(densities(i)==(-1)){ math.exp(-nSelected(i)) }else{0.0} // resample if necessary
    }
    val sum = prob.sum
    // A zero sum means every object has been a center; falling back to uniform lets centers
    // repeat.
    if( sum != 0 ) {
      for( i <- 0 until prob.length ) prob(i) = prob(i)/sum
    }else{
      // reset probabilities to uniform distribution
      for( i <- 0 until prob.length ) prob(i) = 1.0/prob.length
    }
  }

  /**
   * Returns the rank interval [boxL, boxU) of width 2*boxSize, shifted to stay within 0..nMax;
   * e.g. center=3, boxSize=10 gives (-7,13) shifted to (0,20).
   */
  private def genBoxBoundaries( center: Int, nMax: Int, boxSize: Int ): (Int, Int) = {
    var boxL = center-boxSize
    var boxU = center+boxSize

    // check for over-/underflow
    if( boxL < 0 ) {
      boxU -= boxL
      boxL = 0
    }else if( boxU > nMax ) {
      boxL -= boxU-nMax
      boxU = nMax
    }
    (boxL, boxU)
  }

  def testSubspace( numRuns: Int, subspace: List[Int] ): (Double, Array[Double]) = {

    val debug = true

    val N = m.numRows

    // init arrays
    val prob = Array.fill[Double](N)(1.0/N) // will contain the resampling probabilities
    // Each interval spans about 2*boxSize of N ranks, a fraction 0.05^(1/d), so the d intervals
    // together cover 5% of the rank space; e.g. d=2, N=1000 gives 0.2236*500 = 111.
    val boxSize = (math.pow(0.05,1.0/subspace.length)*N/2).toInt
    if(debug) println("\nsubspace: %s".format(subspace.mkString(", ")))
    if(debug) println("boxSize = %d".format(boxSize))

    val pointsInBox = Array.fill[Int](numRuns)(0)
    val densities = Array.fill[Double](N)(-1) // will contain the density of every selected object, -1 otherwise
    val nSelected = Array.fill[Int](N)(0)

    // for a couple runs
    for( run <- 0 until numRuns ) {
      val timesIncluded = Array.fill[Int](N)(0) // the number of boxes each object was part of

      // select random object according to 'prob'
      val c = nextIntWeighted(prob)

      // for every dimension in subspace
      for( j <- subspace ) {
        // determine the interval boundaries...
        val pos = indToRank(c)(j)
        val (boxL, boxU) = genBoxBoundaries( pos, N, boxSize )

        // ... and increment boxCounters
        for( v <- boxL until boxU ) {
          val i = rankToInd(v)(j)
          timesIncluded(i) += 1
        }
      }

      // determine number of points in intersection of boxes
      pointsInBox(run) = timesIncluded.count( _ == subspace.length )
      // When boxSize > 0, c sits inside each of its own intervals, so its count is at least 1.
      densities( c ) = pointsInBox(run)
      for( (_,i) <- timesIncluded.zip(0 until N).filter( _._1 == subspace.length ) ) {
        nSelected(i) += 1 // increment counter
      }

      // update the probabilities
      updateProbabilities( prob, nSelected, densities )
    }

    if(debug) println("Average pointsInBox:           "+pointsInBox.sum.toDouble/pointsInBox.length)
    if(debug) println("Maximum pointsInBox:           "+pointsInBox.max)
    if(debug) println("Average nSelected:             "+nSelected.sum.toDouble/nSelected.length)
    if(debug) println("Maximum nSelected:             "+nSelected.max)
    if(debug) println("Minimum values of nSelected:   "+nSelected.sorted.take(40).mkString(", "))
    if(debug) println("Minimum values of pointsInBox: "+pointsInBox.sorted.take(40).mkString(", "))
    val pointsInBoxAvg = pointsInBox.sum.toDouble/pointsInBox.length
    val pointsInBoxRatio = Array.tabulate(pointsInBox.length){ i => pointsInBox(i)/pointsInBoxAvg }
    if(debug) println("     (ratio of mean)         : "+
      pointsInBoxRatio.sorted.take(5).mkString(", "))

    // relate the densities to the average box population
    for( i <- 0 until N ) {
      // The -1 marker is kept, so unselected objects stay distinguishable from scaled densities.
      densities(i) = if( densities(i) != -1 ) densities(i)/pointsInBoxAvg else -1
    }
    (pointsInBoxRatio.min,densities)
  }

  case class OutlierObject( val id: Int, val outlierness: Double, val subspace: List[Int])

  def fuzzyIntersection( in: scala.collection.mutable.ArrayBuffer[OutlierObject], multiplicity: Int ) = {
    // determine percentages
    val percentages = Array.tabulate(m.numCols){ v1 =>
      var sum = 0
      in.foreach{ (o) => if(o.subspace.contains(v1)) sum += 1 }
      sum.toDouble / in.length
    }
    // Level mul keeps dimensions present in more than (mul+1)/(multiplicity+1) of the object's
    // subspaces; with 3 levels the thresholds are 0.25, 0.5 and 0.75, so each list is contained in
    // the previous one.
    List.tabulate(multiplicity) { mul => Range(0,m.numCols).filter( percentages(_) > (mul+1).toDouble/(multiplicity+1) ).toList }
  }

  def subspaceIteration( subspaceList: List[List[Int]], runs: Int, N: Int ): List[List[Int]] = {

    // for every subspace in subspaceList do run-iterations and keep track of the outliers

    var alldensities = scala.collection.mutable.ArrayBuffer[OutlierObject]()
    for( subspace <- subspaceList ) {
      val (quality:Double, densities:Array[Double]) = testSubspace(runs,subspace)

      // store all generated objects
      for( i <- 0 until N ) {
        if( densities(i) != -1 ) alldensities += new OutlierObject(i,densities(i),subspace)
      }

      println("subspace: %-80s    quality: %6.2f".format(subspace.mkString(", "),quality))
    }

    // find the outliers with lowest density
    alldensities = alldensities.sortWith( (a,b) => (a.outlierness<b.outlierness) )

    val perObjectInfo = scala.collection.mutable.Map[Int,scala.collection.mutable.ArrayBuffer[OutlierObject]]()
    val maxObjects = 200
    // alldensities must hold at least 200 entries here, or indexing fails.
    for( i <- 0 until maxObjects ) {
      val ind = i
      println("%5d. object = %5d    outlierness = %8.3f    subspace = %s".format(
        i,alldensities(ind).id,alldensities(ind).outlierness,alldensities(ind).subspace.mkString("[",", ","]") ))

      perObjectInfo.getOrElseUpdate(alldensities(ind).id,scala.collection.mutable.ArrayBuffer[OutlierObject]()) += alldensities(ind)
    }
    println("number of outlier candidates: "+perObjectInfo.size)

    // determine new subspaces to try
    val newSubspaces = scala.collection.mutable.Set[List[Int]]()
    for( (id,oList) <- perObjectInfo ) {
      println("object = %5d    list = %s".format(id, oList.map(_.subspace).mkString(", ")))

      // determine new subspaces and add them to the set
      val toAdd = fuzzyIntersection(oList,3)
      println("toAdd: "+toAdd)
      // The Set drops subspaces proposed by several objects.
      newSubspaces ++= toAdd
    }

    println("number of generated subspaces: "+newSubspaces.size)

    newSubspaces.toList
  }

  def subspaceFramework() {
    val N = m.numRows
    val runs = 500
    val initSubspaces = 200

    // generate subspaceList (with random subspaces)
    def startDim = scala.util.Random.nextInt(m.numCols/2)+m.numCols/4
    var subspaceList = List.tabulate(initSubspaces) { i => scala.util.Random.shuffle((0 until m.numCols).toList).take(startDim).sorted }

    subspaceList = subspaceIteration(subspaceList,runs,N)
    subspaceList = subspaceIteration(subspaceList,runs,N)
    subspaceList = subspaceIteration(subspaceList,runs,N)
  }

  def fullSpaceTest( target: Array[Double] ) {
    val (quality,out) = testSubspace(1000,Range(0,m.numCols).toList) // test full Space
    val auc = calcAuc( target, out, false, _ > 0 )
  }
}

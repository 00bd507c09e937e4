/*
 * Builds synthetic numeric matrices, each paired with a target array that marks planted rows with
 * 1.0. The box and wall generators fill each row with random values around fixed centers and
 * overwrite row 0 with a fixed point. The multi-subspace variants build one such block per entry
 * of dims, move each block's row 0 to row i, and join the blocks. The addRandom methods append
 * noise columns to an existing matrix.
 */
package dmf.datagenerators

import dmf.{DoubleMatrix, Matrix}

import scala.util.Random

object DataGenerators{

  /**
   * Each element doubles the set by adding itself to every subset so far: {0,1} gives {{}}, then
   * {{},{0}}, then {{},{0},{1},{0,1}}.
   */
  def powerSet[A](s: Set[A]): Set[Set[A]] = s.foldLeft(Set(Set.empty[A])) { (set, element) =>
    set union set.map(_ + element)
  }

  def addRandomFeature(m: DoubleMatrix, numRand: Int, width: Double = 1.0) : DoubleMatrix = {
    Matrix.createDoubleMatrix(
      m.numRows(),
      m.numCols() + numRand,
      (i: Int, j: Int) => if(j < m.numCols()) m(i,j) else Random.nextDouble() * width)
  }

  def addRandomFeatureBlockLike(m: DoubleMatrix, numRand: Int, width: Double = 1.0) : DoubleMatrix = {
    Matrix.createDoubleMatrix(
      m.numRows(),
      m.numCols() + numRand,
      (i: Int, j: Int) => if(j< m.numCols()){
        m(i,j)
      }else{
        // The center is drawn per cell, so each noise value falls in a width-wide band around 0.25
        // or 0.75.
        val center = if (Random.nextBoolean()) 0.25 else 0.75
        center + Random.nextDouble() * width - width / 2
      })
  }

  def genBoxClusters(dim: Int, size: Int, boxWidth: Double = 0.5) : (DoubleMatrix, Array[Double]) = {
    val ps = powerSet((0 until dim - 1).toSet).map(x => scala.collection.mutable.BitSet(x.toList: _*)).toArray
    // Odd subsets get the last column, so every pattern has an even number of high columns; for
    // dim 3 the patterns are {}, {0,1}, {0,2} and {1,2}.
    ps.foreach{ s => if( s.size % 2 == 1) s.add(dim -1)}
    def randVal(center: Double) = center + Random.nextDouble() * boxWidth - boxWidth / 2
    val m = Matrix.createDoubleMatrix(size, dim)
    for(i <- 0 until size){
      val bs = ps(Random.nextInt(ps.length))
      for(j <- 0 until dim){
        if (bs.contains(j)){
          m(i,j) = randVal(0.75)
        }else{
          m(i,j) = randVal(0.25)
        }
      }
    }
    // Row 0 has exactly one high column, an odd count that matches no pattern, and the target
    // marks only this row.
    m(0,0) = 0.75
    for(j <- 1 until dim){
      m(0,j) = 0.25
    }
    val target = Array.tabulate(size)(i => if (i == 0) 1.0 else 0.0)
    return (m, target)
  }

  def genMultiDimBoxClusters(size: Int, dims: List[Int], boxWidth: Double = 0.5): (DoubleMatrix, Array[Double]) = {
    //generate multiple subspace clusters
    def swappedIndex(i: Int): Array[Int] = {
      // Swapping 0 and i puts each block's fixed row 0 at row i, so the first dims.length rows are
      // marked; this needs dims.length to be at most size.
      val arr = (0 until size).toArray
      arr(i) = 0
      arr(0) = i
      arr
    }

    val subMatrices = for(i <- dims.indices) yield {
      genBoxClusters(
        dims(i),
        size,
        boxWidth)
        ._1
        .submatrix(swappedIndex(i), (0 until dims(i)).toArray)
        .clone()
    }

    val m = Matrix.joinDoubleMatrices(subMatrices)

    //generate target array
    val target = Array.tabulate(size)(i => if (i < dims.length) 1.0 else 0.0)

    return (m, target)
  }

  def genWallLikeDataset(size: Int, dims: List[Int], wallWidth: Double = 0.1, connectedWalls: Boolean = true, outlierDist: Double = 1.0, spreadH: Double = 0.1, spreadW: Double = 0.5): (DoubleMatrix, Array[Double]) = {
    def swappedIndex(i: Int): Array[Int] = {
      val arr = (0 until size).toArray
      arr(i) = 0
      arr(0) = i
      arr
    }

    def genWallSubspace(dim: Int, size: Int, wallWidth: Double, connectedWalls: Boolean, outlierDist: Double, spreadH: Double, spreadW: Double) = {
      val m = Matrix.createDoubleMatrix(size, dim)
      if(connectedWalls){
        for(row <- m.rowRange()){
          // One random column per row gets a narrow band in [0, wallWidth), while the others span
          // [0, 1).
          val excludedJ = Random.shuffle((m.colRange())).head
          for (j <- m.colRange()){
            if (row == 0){
              m(row, j) = 0.6
            }else if (j != excludedJ){
              m(row, j) = Random.nextDouble()
            }else{
              m(row,j) = Random.nextDouble() * wallWidth
            }
          }
        }
      }else{
        for(row <- m.rowRange()){
          val excludedJ = Random.shuffle((m.colRange())).head
          for (j <- m.colRange()){
            if (row == 0){
              m(row, j) = 0
            }else if (j != excludedJ){
              m(row, j) = Random.nextDouble() * spreadW - spreadW / 2
            }else{
              // The chosen column sits within spreadH/2 of outlierDist; the other columns stay
              // within spreadW/2 of 0.
              m(row,j) = Random.nextDouble() * spreadH - spreadH / 2 + outlierDist
            }
          }
        }
      }
      m
    }

    //generate multiple subspace clusters
    val subMatrices = for(i <- dims.indices) yield {
      genWallSubspace(
        dims(i),
        size,
        wallWidth,
        connectedWalls,
        outlierDist,
        spreadH,
        spreadW)
        .submatrix(swappedIndex(i), (0 until dims(i)).toArray)
        .clone()
    }

    val m = Matrix.joinDoubleMatrices(subMatrices)

    //generate target array
    val target = Array.tabulate(size)(i => if (i < dims.length) 1.0 else 0.0)

    m.normalizeMinMax()

    return (m, target)
  }
}

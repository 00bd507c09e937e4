/*
 * Trains a stack of RBMs greedily, one layer at a time, on the rows of data. For each layer, train
 * pushes every row up through the already-trained layers to build that layer's input, then feeds
 * it row by row to the layer's RBM. calcReproduction and processSinglePattern send rows up through
 * N layers and back down to measure reconstruction error. All steps pass values through each RBM's
 * shared curVis and curHid arrays.
 */
package dmf

class DeepNetwork(data:DoubleMatrix, layers:List[Int], iterations:Int, batchSize:Int) {

  def numLayers = layers.length

  /**
   * Each later layer's visible count is the previous layer's hidden count, e.g. 100 columns with
   * layers List(50,20) gives RBM(100,50) and RBM(50,20).
   */
  val rbmLayers = Array.tabulate(numLayers)
                         { i =>
                           i match {
                             case 0 => new RBM(data.numCols, layers(i))
                             case _ => new RBM(layers(i-1), layers(i))
                           }
                         }

  def train() {
    for (l <- 0 until numLayers) {
      println("\ntraining layer %d".format(l+1))
      var tmpData = data // tmpData will contain the transformed input data
                         // for predecessor layer, for l = 0 we have raw data

      // run data transformation for predecessors layers - if any
      for (v <- 0 until l) {
        println("reconstructing layer %d - creating new matrix with %dx%d".format(v+1, data.numRows, rbmLayers(v).numHid))
        // After this loop tmpData has layer l-1's hidden width, which matches layer l's numVis.
        val tmpDataNew = Matrix.createDoubleMatrix(data.numRows, rbmLayers(v).numHid)
        for (row <- 0 until data.numRows) {
          for (k <- 0 until rbmLayers(v).numVis)
            rbmLayers(v).curVis(k) = tmpData(row,k)
          rbmLayers(v).visToHid(false) // reconstructs probabilities
          for (h <- 0 until rbmLayers(v).numHid)
            tmpDataNew.update(row,h, rbmLayers(v).curHid(h))

        }
        tmpData = tmpDataNew
      }

      // --- now train current layer ---
      var iter = 0
      for (t <- 0 until iterations) {
        for (row <- 0 until data.numRows) {
          // --- set visible nodes to current data item ---
          for (k <- 0 until rbmLayers(l).numVis)
            rbmLayers(l).curVis(k) = tmpData(row,k)
          rbmLayers(l).trainSinglePattern()
          iter += 1
          // iter is not reset per epoch, so a batch can span two epochs; a batchSize of zero
          // throws on the modulo.
          if (iter % batchSize == 0) {
            val batchError = rbmLayers(l).completeBatchAndUpdate()
            println("Error for this batch = %15.6f".format(batchError))
          }
        }
      }

      // --- full reproduction for layer ---
      val (recData, totalError) = calcReproduction(l+1)
      println("Total Error = %15.6f".format(totalError))
    }
  }

  def calcReproduction(reprLayers:Int) = {
    assert(reprLayers <= numLayers)

    // --- data for storing full data reproduction   ---
    val recData = Matrix.createDoubleMatrix(data.numRows, data.numCols)
    var totalError = 0.0

    for (row <- 0 until data.numRows) {
      var curRow = Array.tabulate(data.numCols)(j => data(row,j))
      curRow = processSinglePattern(curRow, reprLayers)

      for (col <- 0 until data.numCols) {
        recData.update(row,col, curRow(col))
        // Squared error is summed over every row and column, not averaged.
        totalError += (recData(row,col) - data(row,col)) * (recData(row,col) - data(row,col))
      }
    }
    (recData,totalError)
  }

  def processSinglePattern(inRow:Array[Double], reprLayers:Int) = {
    var curRow = inRow

    // --- up pass ---
    for (l <- 0 until reprLayers) {
      for (v <- 0 until rbmLayers(l).numVis)
        rbmLayers(l).curVis(v) = curRow(v)
      // Passing false keeps probabilities instead of sampled 0/1 states, so repeated calls give
      // the same result.
      rbmLayers(l).visToHid(false)
      curRow = Array.tabulate(rbmLayers(l).numHid)(v => rbmLayers(l).curHid(v))
    }

    // --- down pass ---
    for (l <- (0 until reprLayers).reverse) {
      // The down pass walks layers in reverse, ending with data.numCols values.
      for (v <- 0 until rbmLayers(l).numHid)
        rbmLayers(l).curHid(v) = curRow(v)
      rbmLayers(l).hidToVis(false)
      curRow = Array.tabulate(rbmLayers(l).numVis)(v => rbmLayers(l).curVis(v))
    }

    curRow
  }

}

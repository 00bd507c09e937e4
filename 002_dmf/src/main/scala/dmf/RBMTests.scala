/*
 * Test drivers for the RBM and DeepNetwork classes. They build small synthetic bit patterns, or
 * load ARFF files, train, and print reconstructions or reconstruction errors. The ARFF tests split
 * each file into a feature matrix (all columns but the last) and a target column (the last).
 * deepNetworkTest02 scores each row by how far its reconstruction is from the original and passes
 * the scores with the targets to Helpers.calcAuc. Each test is self-contained; main picks which
 * one runs.
 */
package dmf

import scala.util.Random

/**
 * Static functions for testing.
 *
 */
object RBMTests {

   /** 
    *  Main. 
    *  
    *  @param args the command line arguments
    */
  def main(args: Array[String]): Unit = 
  {
   // Only this test runs from main; the other tests have to be called directly.
   deepNetworkTest03()
  }

  /**
   * A simple test method for the RBM
   */
 def simpleRBMTest()
 {
    val rbm = new RBM(8,3)
    // Trains on 100 patterns in all, 50 of each of the two patterns below, alternating between
    // them.
    for (i <- Range(0,100))
    {
      // Even i gives 1,1,1,1,0,0,0,0 and odd i gives the mirror 0,0,0,0,1,1,1,1.
      if (i % 2 == 0)
      {
      	rbm.curVis(0) = 1.0
      	rbm.curVis(1) = 1.0
      	rbm.curVis(2) = 1.0
      	rbm.curVis(3) = 1.0
      	rbm.curVis(4) = 0.0
      	rbm.curVis(5) = 0.0
      	rbm.curVis(6) = 0.0
      	rbm.curVis(7) = 0.0
      }
      else
      {
      	rbm.curVis(0) = 0.0
      	rbm.curVis(1) = 0.0
      	rbm.curVis(2) = 0.0
      	rbm.curVis(3) = 0.0
      	rbm.curVis(4) = 1.0
      	rbm.curVis(5) = 1.0
      	rbm.curVis(6) = 1.0
      	rbm.curVis(7) = 1.0
      }
      rbm.trainSinglePattern()
      
      // Fires at i = 0, 10, ..., 90, so there are 10 batch updates. The first one follows a single
      // pattern, and the patterns after i = 90 are trained but never closed by an update.
      if (i % 10 == 0)
        rbm.completeBatchAndUpdate()
    }
    
    // The first probe is the even-index training pattern with bit 0 cleared (0,1,1,1,0,0,0,0). Its
    // hidden values and the visible values mapped back from them are printed.
    rbm.curVis(0) = 0.0
    rbm.curVis(1) = 1.0
    rbm.curVis(2) = 1.0
    rbm.curVis(3) = 1.0
    rbm.curVis(4) = 0.0
    rbm.curVis(5) = 0.0
    rbm.curVis(6) = 0.0
    rbm.curVis(7) = 0.0
    rbm.visToHid(true)
    rbm.printHid()
    
    rbm.hidToVis(false)
    rbm.printVis()

    // The second probe is the odd-index training pattern with bit 7 cleared (0,0,0,0,1,1,1,0).
    rbm.curVis(0) = 0.0
    rbm.curVis(1) = 0.0
    rbm.curVis(2) = 0.0
    rbm.curVis(3) = 0.0
    rbm.curVis(4) = 1.0
    rbm.curVis(5) = 1.0
    rbm.curVis(6) = 1.0
    rbm.curVis(7) = 0.0
    rbm.visToHid(true)
    rbm.printHid()
    
    rbm.hidToVis(false)
    rbm.printVis()
 }
 
  /**
   * Simple example with 2 patterns with 8 bits, which
   * get reproduced.
   */
 def deepNetworkTest01()
 {
    // Row 0 becomes 1,1,1,1,0,0,0,0 and row 1 becomes 0,0,0,0,1,1,1,1, the same two patterns as
    // the RBM test.
    val data = Matrix.createDoubleMatrix(2, 8)
    for (i <- Range(0,4))
    {
	    data(0,i) = 1.0
    }
    for (i <- Range(0,4))
    {
	    data(0,i+4) = 0.0
    }
    for (i <- Range(0,4))
    {
	    data(1,i) = 0.0
    }
    for (i <- Range(0,4))
    {
	    data(1,i+4) = 1.0
    }
    
    val layers = List(2,2)
    val deepNet = new DeepNetwork(data, layers, 1000, 20)
    
    deepNet.train()
    
    // Indices 0 to 2 are requested against a layers list of length 2. The other tests use only 1
    // to layers.length.
    for (i <- List(0,1,2))
    {
      val (recData,totalError) = deepNet.calcReproduction(i)
      println("Total Error = %15.6f".format(totalError))
    }
 }
 
 /**
  * Test with synth_holes_1000 dataset. Perform AUC 
  * evaluation.
  */
  def deepNetworkTest02()
 {
   // Load input data
    val reader = new ArffReader("/home/jdoe/svn/dmf/datasets/synth_holes_01/synth_holes_1000_no1dim.arff")

    val num_rows = reader.matrix.numRows
    val num_cols = reader.matrix.numCols 
    // Column num_cols-1 is left out of the features and kept separately as the target. For
    // example, a 1000x3 file gives a 1000x2 feature matrix.
    val matrix = reader.matrix.submatrix(Range(0,num_rows).toArray, 
        Range(0,num_cols-1).toArray).clone()
    val target = reader.matrix.colCopy(num_cols-1)
 
    val layers = List(20,20)
    val deepNet = new DeepNetwork(matrix, layers, 500, 19)
    
    deepNet.train()
    
    // Calculate reproduction errors
    println("\nSummary:")
    // Range(1, 3) gives i = 1 and 2, one reconstruction per entry in layers.
    for (i <- Range(1,layers.length+1))
    {
      val (recData,totalError) = deepNet.calcReproduction(i)
      println("Total Error = %15.6f".format(totalError))
      
      // Calculate outlierness score
      val outlierness = Array.tabulate(matrix.numRows)( v1 => {
        var err = 0.0
        for (j <- Range(0,matrix.numCols))
          err += (recData(v1,j)-matrix(v1,j))*(recData(v1,j)-matrix(v1,j))
        math.sqrt(err)})
      
      // Takes the target column, the per-row scores and the predicate _ > 0, and runs once for
      // each reconstruction depth.
      Helpers.calcAuc(target, outlierness, true, _>0, false)
    }
    
 }

  /**
   * Test with pendigits16 dataset.
   */
  def deepNetworkTest03()
 {
   // Load input data
   val reader = new ArffReader("/home/jdoe/svn/dmf/datasets/pendigits16.arff")

    val num_rows = reader.matrix.numRows
    val num_cols = reader.matrix.numCols 
    val matrix = reader.matrix.submatrix(Range(0,num_rows).toArray, 
        Range(0,num_cols-1).toArray).clone()
    // The last column is split off as the target, in the same way as deepNetworkTest02.
    val target = reader.matrix.colCopy(num_cols-1)

    // Normalize data
    matrix.normalizeMinMax()
 
    // A single layer list of 16, so layers.length is 1.
    val layers = List(16)
    val deepNet = new DeepNetwork(matrix, layers, 100, 199)
    
    deepNet.train()
    
    object DigitIteratorMatrix extends Iterator[Array[Double]]
    {
      private var i = 0
  
      def hasNext = (i < matrix.numRows)

      def next: Array[Double] = {
        i += 1
        matrix.row(i-1).toArray
      }
    }

    // Alternates between an original row and its reconstruction
    object DigitIteratorCompare extends Iterator[Array[Double]]
    {
      private var i = 0
      private var nextIsOrig = true
  
      def hasNext = (i < matrix.numRows)

      def next: Array[Double] = {
        if (nextIsOrig)
        {
          println("original")
          nextIsOrig = false
          matrix.row(i).toArray
        }
        else
        {
          println("reconstructed")
          val curPattern = deepNet.processSinglePattern(matrix.row(i).toArray, layers.length)
          i += 1
          nextIsOrig = true
      
          curPattern
        }
      }
    }

    object DigitIteratorDream extends Iterator[Array[Double]]
    {
      private var i = 0
      var curPattern = Array.tabulate(16)( i => Random.nextDouble() )
    
      def hasNext = true

      def next: Array[Double] = {
        curPattern = deepNet.processSinglePattern(curPattern, layers.length)
        i += 1
      
        // restart from a random pattern every 100 steps
        if (i % 100 == 0)
          curPattern = Array.tabulate(16)( i => Random.nextDouble() )
        
        curPattern
      }
    }
    
    sys.exit()
    
    for (i <- Range(1,layers.length+1))
    {
      val (recData,totalError) = deepNet.calcReproduction(i)
      println("Total Error = %15.6f".format(totalError))
      
      // Calculate outlierness score
      val outlierness = Array.tabulate(matrix.numRows)( v1 => {
        var err = 0.0
        for (j <- Range(0,matrix.numCols))
          err += (recData(v1,j)-matrix(v1,j))*(recData(v1,j)-matrix(v1,j))
        math.sqrt(err)})
      
    }
    
 }


}

package dmf

import scala.util.Random
import scala.math._

/**
 * Callers write a pattern into curVis before trainSinglePattern and read results from curVis and
 * curHid, so these arrays hold the working state between calls.
 */
class RBM(val numVis:Int, val numHid:Int) {

  private val learningRate = 0.1

  private var miniBatchSize  = 0
  private var miniBatchError = 0.0

  // --- vectors with the bias weights ---
  private val biasVis = Array.fill[Double](numVis)(0)
  private val biasHid = Array.fill[Double](numHid)(0)

  // --- matrix with connection weights ---
  private val weights = Matrix.createDoubleMatrix(numVis, numHid)

  // --- bias/weight updates based on mini batches ---
  private val updateBiasVis = Array.fill[Double](numVis)(0)
  private val updateBiasHid = Array.fill[Double](numHid)(0)
  private val updateWeights = Matrix.createDoubleMatrix(numVis, numHid)

  val curVis = Array.fill[Double](numVis)(0)
  val curHid = Array.fill[Double](numHid)(0)

  // ---- initialize weight matrix with small random numbers //
  for (i <- 0 until numVis)
    for (j <- 0 until numHid)
      weights(i,j) = Random.nextGaussian() / 10.0

  def visToHid(sample:Boolean) {
    for (j <- 0 until numHid) {
      var input = 0.0
      for (i <- 0 until numVis)
        input += weights(i,j) * curVis(i)
      // This is the logistic function, so without sampling each hidden value is a probability in
      // (0,1).
      curHid(j) = 1.0 / (1.0 + exp(-input - biasHid(j)))
      if (sample) {
        // This sets the node to 1 with probability curHid(j).
        if (curHid(j) > Random.nextDouble())
          curHid(j) = 1.0
        else
          curHid(j) = 0.0
      }
    }
  }

  def hidToVis(sample:Boolean) {
    for (i <- 0 until numVis) {
      var input = 0.0
      for (j <- 0 until numHid)
        input += weights(i,j) * curHid(j)
      curVis(i) = 1.0 / (1.0 + exp(-input - biasVis(i)))
      if (sample) {
        if (curVis(i) > Random.nextDouble())
          curVis(i) = 1.0
        else
          curVis(i) = 0.0
      }
    }
  }

  def printVis() {
    println("visible states:    " + curVis.map(x => "%8.4f".format(x)).mkString(" ") )
  }

  def printHid() {
    println("hidden states:    " + curHid.map(x => "%8.4f".format(x)).mkString(" ") )
  }

  def trainSinglePattern() {
    // --- keep original input for error/debug output ---
    val origInput = curVis.clone

    // --- 1. set visible nodes to training sample ---
    //     (this done outside of this procedure)
    // --- 2. loop through all hidden nodes ---
    //     and set the hidden nodes either to 0/1
    //     states or to probabilities
    visToHid(false)

    // --- 3. count++ for all pairs between visible and
    //        hidden nodes
    //   --> we add all results to updateWeights and then make a single update after the complete batch       
    for (i <- 0 until numVis)
      for (j <- 0 until numHid)
        // Data-driven correlations are added here, and the reconstruction-driven ones are
        // subtracted in step 6. The net sum over a batch is the one-step contrastive divergence
        // gradient.
        updateWeights(i,j) += curVis(i) * curHid(j)

    // --- learn bias weights of visible nodes ---
    for (i <- 0 until numVis)
      updateBiasVis(i) += curVis(i)

    // --- also for the hidden bias weights ---
    for (j <- 0 until numHid)
      updateBiasHid(j) += curHid(j)

    // --- 4. project back from hidden layer to visible layer ---
    hidToVis(false)

    // --- 5. project up again from the visible to the hidden layer
    visToHid(false)
    // --- 6. count-- for all pairs between visible and hidden nodes ---
    for (i <- 0 until numVis)
      for (j <- 0 until numHid)
        updateWeights(i,j) -= curVis(i) * curHid(j)

    // --- also backward bias learning ---
    for (i <- 0 until numVis)
      updateBiasVis(i) -= curVis(i)
    for (j <- 0 until numHid)
      updateBiasHid(j) -= curHid(j)


    // --- calculate reproduction error ---
    val debug = false
    var error = 0.0
    for (i <- 0 until numVis)
      // visToHid in step 5 leaves curVis alone, so curVis still holds the reconstruction from step
      // 4.
      error += (origInput(i) - curVis(i)) * (origInput(i) - curVis(i))
    if (debug)
      println("squared reproduction error = %14.6f".format(error))

    // --- book keeping for mini batches
    miniBatchError += error
    miniBatchSize  += 1

  }

  // --- update all weights based on the single updates from
  //     the previous mini batch
  def completeBatchAndUpdate() = {
    // At least one trainSinglePattern must run since the last call, because a size of 0 makes
    // every division below NaN.
    val totalTrainingError = miniBatchError / miniBatchSize

    // --- apply accumulated updates to weights ---
    for (i <- 0 until numVis)
      for (j <- 0 until numHid)
        // For example, with an accumulated 2.0 over a batch of 4, the weight changes by 0.1 * 2.0
        // / 4 = 0.05.
        weights(i,j) += (learningRate * updateWeights(i,j) / miniBatchSize)
    // --- apply updates to biases (input layer) ---
    for (i <- 0 until numVis)
      biasVis(i) += (learningRate * updateBiasVis(i) / miniBatchSize)
    // --- apply update to biases (hidden layer) ---
    for (j <- 0 until numHid)
      biasHid(j) += (learningRate * updateBiasHid(j) / miniBatchSize)

    // --- reset all values to make room for next mini batch ---
    miniBatchSize  = 0
    miniBatchError = 0.0

    // --- initialize next run ---
    for (i <- 0 until numVis) {
      for (j <- 0 until numHid)
        updateWeights(i,j) = 0.0
      updateBiasVis(i) = 0.0
    }
    for (j <- 0 until numHid)
      updateBiasHid(j) = 0

    // This is the mean squared reproduction error per pattern in the batch just applied.
    totalTrainingError
  }

}

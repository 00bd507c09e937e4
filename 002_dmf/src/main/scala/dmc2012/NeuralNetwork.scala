/*
 * Fits a small feed-forward network with the Encog library to map input vectors to target vectors,
 * then returns its predictions for the training rows and for a second set of rows. Input columns
 * of both sets are rescaled together to zero mean and unit variance. Targets are rescaled on their
 * own, and the stored mean and deviation turn predictions back into target units. Training uses
 * resilient propagation through a five-unit tanh hidden layer and a linear output layer. Two demo
 * routines exercise the code: one learns XOR with plain backpropagation, the other fits a
 * quadratic.
 */
package dmc2012

import org.encog.neural.networks.BasicNetwork
import org.encog.neural.networks.layers.BasicLayer
import org.encog.engine.network.activation.ActivationSigmoid
import org.encog.engine.network.activation.ActivationLinear
import org.encog.engine.network.activation.ActivationTANH
import org.encog.neural.networks.training.propagation.resilient.ResilientPropagation
import org.encog.ml.data.basic.BasicMLDataSet
import org.encog.neural.networks.training.propagation.back.Backpropagation
import scala.collection.JavaConversions._

object NeuralNetwork
{

  type Darray = Array[Array[Double]]; // just to make notation shorter

  // Rescale data to have zero mean and unit variance
  // Data transformations correspondinf to each component are returned in the array
  def normalizeDatasets(dataT: Darray, dataF: Darray, dim: Int): IndexedSeq[(Double, Double)] = {
    val totalSize = dataT.size + dataF.size

    val transformations = for {j <- 0 to dim-1} yield {
      var sumM=0.0; dataT.foreach { row => sumM = sumM + row(j) };
                    dataF.foreach { row => sumM = sumM + row(j) }
      val mean = sumM/totalSize

      var sumV=0.0; dataT.foreach { row => sumV = sumV + (row(j)-mean)*(row(j)-mean) }
                    dataF.foreach { row => sumV = sumV + (row(j)-mean)*(row(j)-mean) }
      val variance = sumV/(totalSize-1)

      val stddevia = math.sqrt(variance)
      for { v <- 0 until dataT.size } { dataT(v)(j) = (dataT(v)(j) - mean)/stddevia }
      for { v <- 0 until dataF.size } { dataF(v)(j) = (dataF(v)(j) - mean)/stddevia }

      (mean, stddevia)
    }
    transformations
  }

  // Same for target
  def normalizeTarget(target: Darray, dim: Int): IndexedSeq[(Double, Double)] = {
    val totalSize = target.size

    val transformations = for {j <- 0 to dim-1} yield {
      var sumM=0.0; target.foreach { row => sumM = sumM + row(j) };
      val mean = sumM/totalSize

      var sumV=0.0; target.foreach { row => sumV = sumV + (row(j)-mean)*(row(j)-mean) };
      val variance = sumV/(totalSize-1)

      val stddevia = math.sqrt(variance)
      for { v <- 0 until target.size } { target(v)(j) = (target(v)(j) - mean)/stddevia }

      (mean, stddevia)
    }
    transformations
  }

  /**
   * Takes training inputs, extra inputs and training targets, and returns predictions for both
   * input sets in the original target units. The input sizes come from the first rows, so dataT
   * and origTarget must not be empty.
   */
  def trainNetwork(origdataT: Darray, origdataF: Darray, origTarget: Darray): (Darray, Darray) = {

    // Identity hooks for a target transform; the backward one must invert the forward one, because
    // it is applied after the target scaling is undone.
    def targetTransformFwd(x: Double) = x
    def targetTransformBck(x: Double) =  x

    // Do deep copy, as normalization changes the data
    val dataT = origdataT.map(_.clone)
    val dataF = origdataF.map(_.clone)

    val nT   = dataT.size
    val nF   = dataF.size
    val dimI = dataT(0).size
    val dimO = origTarget(0).size

    // dataF is scaled with the same statistics as dataT, so the network sees both on one scale.
    normalizeDatasets(dataT, dataF, dimI)

    // map builds new row arrays, so the in-place target normalization leaves origTarget untouched.
    val target = origTarget.map(a => a.map(targetTransformFwd(_)))
    val transformations = normalizeTarget(target, dimO)

    val network = new BasicNetwork()

    // Input layer
    network.addLayer(new BasicLayer(null,true,dimI))
    // Hidden layers
    network.addLayer(new BasicLayer(new ActivationTANH(),true,5))
    // Output layer
    network.addLayer(new BasicLayer(new ActivationLinear(),true,dimO))

    // The structure must be finalized before reset, which sets random weights.
    network.getStructure.finalizeStructure()
    network.reset()

    val trainingSet = new BasicMLDataSet(dataT, target)
    val train = new ResilientPropagation(network, trainingSet)

    // Training stops once the error reaches 0.00001 or after 1000 iterations, and the error is
    // printed every 20th iteration.
    var epoch = 0
    do {
      train.iteration();
      if ((epoch+1)%20==0) println("Epoch # %10d    Error: %12.6f".format(epoch+1, train.getError))
      epoch += 1
    } while(train.getError() > 0.00001 && epoch<1000);

    val outT = Array.fill[Double](nT,dimO)(0.0)
    val outF = Array.fill[Double](nF,dimO)(0.0)
    for { v <- 0 until nT } {
      network.compute(dataT(v), outT(v))
      for ( j <- 0 until dimO) {
        // Undoes the target scaling: with mean 10 and stddev 2, an output of 0.5 becomes 0.5*2+10
        // = 11.
        outT(v)(j) = targetTransformBck(outT(v)(j) * transformations(j)._2 + transformations(j)._1)
      }
    }

    for { v <- 0 until nF } {
      network.compute(dataF(v), outF(v))
      for ( j <- 0 until dimO) {
        outF(v)(j) = targetTransformBck(outF(v)(j) * transformations(j)._2 + transformations(j)._1)
      }
    }

    (outT, outF)
  }

  /**
   * Learns XOR with learning rate 0.7 and momentum 0.8, and prints every iteration. The loop has
   * no iteration cap and runs until the error reaches 0.01.
   */
  def test01() = {
    val network = new BasicNetwork()
    network.addLayer(new BasicLayer(null,false,2))
    network.addLayer(new BasicLayer(new ActivationTANH(),true,3))
    network.addLayer(new BasicLayer(new ActivationSigmoid(),true,1))
    network.getStructure.finalizeStructure();
    network.reset();

    val XORInput  = Array.fill[Double](4,2)(0.0)
    val XOROutput = Array.fill[Double](4,1)(0.0)

    XORInput(0)(0) = 0.0; XORInput(0)(1) = 0.0; XOROutput(0)(0) = 0.0
    XORInput(1)(0) = 1.0; XORInput(1)(1) = 0.0; XOROutput(1)(0) = 1.0
    XORInput(2)(0) = 0.0; XORInput(2)(1) = 1.0; XOROutput(2)(0) = 1.0
    XORInput(3)(0) = 1.0; XORInput(3)(1) = 1.0; XOROutput(3)(0) = 0.0

    val trainingSet = new BasicMLDataSet(XORInput, XOROutput);
    val train = new Backpropagation(network, trainingSet, 0.7, 0.8)

    var epoch = 1;
    do {
      train.iteration();
      println("Epoch # %10d    Error: %12.6f".format(epoch, train.getError))
      epoch += 1
    } while(train.getError() > 0.01);

    System.out.println("Neural Network Results:");
    trainingSet.iterator().foreach(pair => {
      val output = network.compute(pair.getInput())
      println(pair.getInput().getData(0)+","+pair.getInput().getData(1)+", actual="+output.getData(0)+",ideal="+pair.getIdeal().getData(0))
    })
  }

  /**
   * Fits x*x+100 on 100 random x in [0,1) and prints the estimates at 0, 0.5, 1 and 10, where 10
   * lies outside the training range.
   */
  def test02(): Unit = {
    def f(x: Double): Double = { x*x + 100 }

    val N    = 100 // Number of "true" outputs
    val dimI = 1   // Dimension of input vector
    val dimO = 1   // Dimension of target vector

    // "True" data and target arrays
    val dataT  = Array.fill[Double](N,dimI)(0.0)
    val target = Array.fill[Double](N,dimO)(0.0)

    // Test data (with unknown target function values
    val dataF  = Array.fill[Double](4,dimI)(0.0)
    dataF(0)(0)  =  0
    dataF(1)(0)  =  0.5
    dataF(2)(0)  =  1
    dataF(3)(0)  = 10

    // "True" data
    for { v <- 0 to N-1 } {
      val x = scala.util.Random.nextDouble
      val y = f(x)
      dataT(v)(0) = x
      target(v)(0) = y
    }

    // Train the network and get the answers to test problems
    val (outT, outF) = trainNetwork(dataT, dataF, target)

    outF.indices.foreach { v => 
      val x = dataF(v)(0)
      val y = outF(v)(0)
      println("x = %10.3f    y_est = %10.3f    y_true = %10.3f".format(x,y,f(x))) 
    }
    println(".")

    // Ends the JVM, so nothing runs after this call.
    sys.exit()
  }

}

package dmf

import java.io.{BufferedReader, FileReader}

import weka.core.Instances

//==============================================================================
//==============================================================================
//==============================================================================
/**
 * Reads an ARFF file into a matrix of all its attributes (the label is
 * usually the last one); a nominal value becomes its index
 */
class ArffReader(filename: String) {
    val matrix: DoubleMatrix = {
        val reader = new BufferedReader(new FileReader(filename))
        val data = try new Instances(reader) finally reader.close()
        new BasicDoubleMatrix(data.numInstances, data.numAttributes, (i, j) => data.instance(i).value(j))
    }
}

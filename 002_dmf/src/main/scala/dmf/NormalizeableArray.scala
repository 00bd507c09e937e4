package dmf

import Implicits._

//==============================================================================
//==============================================================================
//==============================================================================
/**
 * This class encapsulate an array of Doubles and provides a method for normalizing it
 */
class NormalizeableArray(values: Array[Double]) {

    def normalizedArrMean : Array[Double] = {
        // For example, [1, 2, 3] has mean 2 and becomes [0.5, 1, 1.5]. A zero mean gives Infinity
        // or NaN.
        val mean = values.toSeq.mean
        Array.tabulate(values.size)(values(_) / mean)
    }    
}

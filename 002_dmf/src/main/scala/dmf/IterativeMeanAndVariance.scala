/*
 * Keeps mean and sample variance in one pass with Welford's update, so batches can be added
 * without storing values.
 */
package dmf

//==============================================================================
//==============================================================================
//==============================================================================
/**
  * Running mean and variance, updated one value at a time
  */

class IterativeMeanAndVariance {
    private var n = 0
    private var lastMean = 0.0
    private var m2 = 0.0

    def add(vals: Seq[Double]) : Unit = 
        for(v <- vals) { 
            n += 1
            val delta = v - mean
            lastMean = lastMean + delta / n;
            // mean is already updated here; e.g. adding 2 then 4 gives mean 3, m2 2, vari 2.
            m2 = m2 + delta * (v - mean)
        }
    
    def mean : Double = lastMean
    def vari : Double = m2 / (n - 1)
}

package dmf

//==============================================================================
//==============================================================================
//==============================================================================
class SeqWithMean[T](s: Seq[T])(implicit num: Numeric[T]) {

    /** Calculate the mean of a sequence of numbers
      *
      * @return mean of the array
      */
    def mean: Double = num.toDouble(s.sum) / s.length.toDouble

    /** Calculate the variance of a sequence of numbers
      *
      * @return variance of the array
      */
    def vari: Double = {
        // The mean is computed once here rather than once per element.
        val m = mean
        // Divides by length minus one, so a single element gives 0/0, which is NaN.
        s.map { num.toDouble(_) - m }.map( v => v * v).sum / (s.length.toDouble - 1)
    }

    /** Calculate the standard deviation of a sequence of numbers
      *
      * @return standard deviation of the array
      */
    def sdev: Double = math.sqrt(vari)

    /**
      * @return Seq[Double] normalized with soft max
      */
    def softMax: Seq[Double] = {
        // Large inputs overflow exp to Infinity, which turns the results into NaN.
        val tmp = s.map( x => math.exp(num.toDouble(x)))
        val sum = tmp.sum
        tmp.map( _ / sum)
    }
    
    /**
      * @return Seq[Double] normalized into [0,1] range
      */
    def normalizedSeqMinMax : Seq[Double] = {
        val minV = num.toDouble(s.min)
        val maxV = num.toDouble(s.max)
        // Empty input throws from min, and all-equal values give 0/0, so every result is NaN.
        s.map{ x => (num.toDouble(x) - minV) / (maxV - minV)}    
    }

    /** Calculate the mean and standard deviation of a sequence of numbers
      *
      * @return mean and standard deviation of the array
      */
    def tupleMeanSdev: (Double, Double) = (mean, sdev)

    /** Generates the sorted array by:
      *  1, sort
      *  2, trim n elements from the front
      *  3, reverse
      *  4, trim n elements from the front
      *
      * @return sorted and trimmed array
      */
    def trim(n: Int) (implicit ord: Ordering[T]): Seq[T] = s.sorted.drop(n).reverse.drop(n)
}

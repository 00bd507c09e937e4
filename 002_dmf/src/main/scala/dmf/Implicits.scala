/*
 * Implicit conversions that, after import Implicits._, give Double arrays mean-based normalizing
 * and give numeric arrays and sequences the statistics of SeqWithMean.
 */
package dmf

//==============================================================================
//==============================================================================
//==============================================================================
/**
 * This object gathers all implicit conversions of the package
 */
object Implicits {
    implicit def Arr2NormalizableArray(ds: Array[Double]) = new NormalizeableArray(ds)
    /**
     * Arrays are wrapped as a Seq so both conversions share one SeqWithMean; T needs a Numeric
     * instance.
     */
    implicit def Arr2SeqWithMean[T : Numeric](arr:Array[T]) = new SeqWithMean(arr.toSeq)
    implicit def Seq2SeqWithMean[T : Numeric](s:Seq[T]) = new SeqWithMean(s)
}

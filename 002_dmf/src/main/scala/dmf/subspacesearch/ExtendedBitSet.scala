package dmf.subspacesearch

import scala.collection.mutable.BitSet

/**
 * Little helper class that extends the [[scala.collection.mutable.BitSet]]-class with
 * ocasionally needed functionality.
 */
class ExtendedBitSet(b: BitSet) {
  /**
   * Returns the bit-string of the subspace, with dimension 0 in the front and
   * dimension `maxDim - 1` at the end, ie., if dimensions 1 and 2 of a
   * three-dimensional space are relevant, the result is `011`.
   *
   *  @param maxDim The number of dimensions in the whole data space.
   */
  def toBinaryString(maxDim: Int): String = {
    (0 until maxDim).map(i => if (b contains i) "1" else "0").mkString("")
  }

  /**
   * Creates a new [[BitSet]], where the value of the given bit is inverted.
   *
   * @param bit The bit to be flipped.
   */
  def flipBit(bit: Int) = {
    // Both branches return a new set, so the receiver is never modified; callers rely on this to
    // reuse orig.
    if (b.contains(bit)) {
      b - bit
    } else {
      b + bit
    }
  }
}

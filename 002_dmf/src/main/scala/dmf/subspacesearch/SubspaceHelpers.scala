package dmf.subspacesearch

import scala.collection.breakOut
import scala.collection.mutable.BitSet
import scala.collection.mutable.ListBuffer
import scala.collection.mutable.{ Set => MSet }

import scala.util.Random

/**
 * Some helper functions for subspace search, most creating subspaces under
 * different conditions.
 */
object SubspaceHelpers {

  /**
   * This is a super hacky implicit conversion for subspaces (aka BitSets) that
   * also adds the possibility for inverting bits.
   */
  implicit def BitSet2PrintableBitSet(b: BitSet) = new ExtendedBitSet(b)

  /**
   * Adds every possible dimension to the new generated subspace with a certain
   * probability.
   *
   * @param p The probability that a dimension is added.
   * @param maxDim The dimensionality of the whole space.
   */
  def randomSubspaceFixedProb(p: Double, maxDim: Int): BitSet = {
    var b = BitSet()
    for (j <- (0 until maxDim)) {
      if (Random.nextDouble() < p) {
        b.add(j)
      }
    }
    b
  }

  /**
   * Creates a set of subspaces, that are up or down the lattice from a given
   * `orig`.
   *
   * If `up` is `true`, the method adds `depth` bits to the `orig`, if `up` is `false`,
   *  the method removes `depth` bits from `orig`.
   *
   * @param depth How many levels up or down the lattice should be explored.
   * @param maxDim The dimensionality of the whole space.
   * @param orig The original subspace from which to explore up or down the
   * lattice.
   *
   */
  private def generateLattice(depth: Int, maxDim: Int, outF: BitSet => Unit, intermediate: Boolean, up: Boolean, orig: BitSet): Unit = {
    // When going up, the usable bits are the dimensions missing from orig; when going down, they
    // are orig's own bits. With maxDim 3 and orig 011, going up leaves only bit 0.
    val available = if (up) orig ^ (0 until maxDim).map(identity)(breakOut) else orig
    generateLattice(depth, maxDim, outF, intermediate, up, orig, available)
  }

  private def generateLattice(depth: Int, maxDim: Int, outF: BitSet => Unit, intermediate: Boolean, up: Boolean, orig: BitSet, available: BitSet): Unit = {
    if (depth == 1) {
      available foreach { bit => outF(orig.flipBit(bit)) }
    } else {
      var avail = available
      // if we just look at one element, add it and quit the loop.
      var bit = avail.head
      // Each pass takes the smallest remaining bit and recurses only with the bits after it, so no
      // combination is emitted twice. With depth 2 and bits {0,1,2}, this gives {0,1}, {0,2} and
      // then {1,2}.
      while (
        {
          bit = avail.head;
          if (intermediate) outF(orig.flipBit(bit))

          // The last bit has no partner left, so it is emitted only as an intermediate.
          if (avail.size <= 1) false
          else {
            generateLattice(depth - 1, maxDim, outF, intermediate, up, orig.flipBit(bit), avail - bit)
            true
          }
        }
      ) {
        avail = avail - bit
      }

    }

  }

  def generateLatticeTest(depth: Int, maxDim: Int, intermediate: Boolean, up: Boolean, orig: BitSet = BitSet()): Unit = {
    def outF(b: BitSet) = println(" -> " + b.toBinaryString(maxDim) + " " + b.size)
    generateLattice(depth, maxDim, outF(_: BitSet), intermediate, up, orig)
  }

  def generateLatticeList(depth: Int, maxDim: Int, intermediate: Boolean, up: Boolean, orig: BitSet = BitSet()): List[BitSet] = {
    val listBuf = ListBuffer[BitSet]()
    def outF(b: BitSet) = listBuf += b
    generateLattice(depth, maxDim, outF(_: BitSet), intermediate, up, orig)
    val list = listBuf.sortWith(_.size < _.size).toList
    list
  }

  /**
   * Merge a list of subspaces just like with apriori.
   *
   * That is, this method assumes the subspaces' dimensions to be ordered and
   * will only merge those, that share the same first ''n-1'' dimensions, and
   * differ in the ''n''th.
   *
   * The output subspaces will have ''n+1'' dimensions.
   *
   * @param spaces A list of ''n''-dimensional subspaces.
   * @param maxDim The dimensionality of the whole space.
   *
   * @return A set of merged ''n+1''-dimensional subspaces.
   */
  def aprioriMerge(spaces: MSet[BitSet], maxDim: Int): ListBuffer[BitSet] = {
    val candidates = ListBuffer[BitSet]()
    for (b1 <- spaces; b2 <- spaces) {
      // init drops the highest dimension. Requiring the first last to be smaller skips self-pairs
      // and mirrored pairs, so {0,1} and {0,2} merge once into {0,1,2}.
      if (b1.init == b2.init && b1.last < b2.last) {
        candidates += b1 | b2
      }
    }

    // This iterates over a copy because candidates shrinks inside the loop.
    for (c <- candidates.toList) {
      val lowerDimProj = generateLatticeList(1, maxDim, false, false, c)
      val allIncluded = (lowerDimProj map { proj => spaces contains proj} reduce {_ && _})
      if (!allIncluded) candidates -= c
    }

    candidates

  }

  /**
   * Adds `dimsToAdd` random bits to the given subspace.
   *
   * @param orig the original subspace.
   * @param dimsToAdd the number of bits to add.
   * @param maxDim The dimensionality of the whole space.
   */
  def addRandomBit(orig: BitSet, dimsToAdd: Int, maxDim: Int): BitSet = {
    val allBits = BitSet(Range(0, maxDim): _*)
    val possibleBits = allBits &~ orig
    val bitsToAdd = Random.shuffle(possibleBits.toSeq).take(dimsToAdd)
    orig | BitSet(bitsToAdd: _*)
  }

  /**
   * Replaces a random bit in the given subspace.
   *
   * @param orig the original subspace.
   * @param maxDim The dimensionality of the whole space.
   */
  def swapRandomBit(orig: BitSet, maxDim: Int): BitSet = {
    val possibleBits = BitSet(Range(0, maxDim): _*) &~ orig
    val remBits = BitSet(Random.shuffle(orig.toSeq).drop(1): _*)
    // head throws when orig already holds every dimension.
    val newBits = remBits + Random.shuffle((possibleBits).toSeq).head
    newBits
  }
}

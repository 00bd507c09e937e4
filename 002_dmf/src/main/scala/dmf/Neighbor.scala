package dmf

//==============================================================================
//==============================================================================
//==============================================================================
/**
 * utility class holding an index and its distance
 */
case class Neighbor(index: Int, var dist : Double) {
    /**
     * With %f, index 3 and dist 0.5 print as N(3, 0.500000).
     */
    override def toString: String = "N(%d, %f)".format(index, dist)
}

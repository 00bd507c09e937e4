/*
 * Builds numSpaces random attribute subspaces via SubspaceHelpers.randomSubspaceFixedProb with
 * probability 0.4 over the matrix's column count.
 */
package dmf.subspacesearch

import dmf.Settings
import dmf.DoubleMatrix

class RandSubs extends SubspaceSearcher {

  var numSpaces: Int = _

  def checkSettings(settings: Settings) = {
    numSpaces = settings.get[Int]("RandSubs.numSpaces")
  }

  def calcSubspaces(m: DoubleMatrix) = {
    val spaces = Array.tabulate(numSpaces)(i => SubspaceHelpers.randomSubspaceFixedProb(0.4, m.numCols))
    (spaces, null)
  }
}

/*
 * Defines the subspace search contract, where run returns the calcSubspaces result of subspaces
 * and an untyped extra value.
 */
package dmf.subspacesearch

import scala.collection.mutable.BitSet
import scalax.file.Path
import dmf.Settings
import dmf.DoubleMatrix

trait SubspaceSearcher {

  var workingDir: Path = _

  final def run(settings: Settings, m: DoubleMatrix, workingDir: Path = Path(".")): (Array[BitSet], Any) = {
    this.workingDir = workingDir
    // Settings are read first because calcSubspaces depends on the values this stores.
    checkSettings(settings)
    calcSubspaces(m)
  }

  def checkSettings(settings: Settings)

  def calcSubspaces(m: DoubleMatrix): (Array[BitSet], Any)
}

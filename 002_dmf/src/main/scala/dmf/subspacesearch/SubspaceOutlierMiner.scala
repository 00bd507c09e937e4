/*
 * Scores each row by running a configured outlier miner on projections of the data onto subspaces
 * from a configured subspace searcher. setSettings must supply both components, setData the matrix
 * and workingDir a writable directory before calcOutlierness runs. A row's final score is its
 * maximum across subspaces. Each subspace's score vector is also written to CSV and .ssd files.
 */
package dmf.subspacesearch

import scala.collection.mutable.BitSet
import dmf.Helpers
import dmf.Settings
import dmf.om.OutlierMiner
import dmf.DoubleMatrix

class SubspaceOutlierMiner extends OutlierMiner {

  var om: OutlierMiner = _
  var ss: SubspaceSearcher = _
  var settings: Settings = _
  var m: DoubleMatrix = _
  var workingDir: scalax.file.Path = _

  def highIsBetter() = om.highIsBetter

  private def storeOutlierList(allOutputs: Array[Array[Double]], subspaces: Array[BitSet]) {
    val file = Helpers.outputFile(workingDir \ "subspace_outlier_list.csv")
    val fssd = Helpers.outputFile(workingDir \ "subspace_outlier_list.ssd")

    // Score vectors and subspaces are paired by index, so the counts must match.
    assert(allOutputs.size == subspaces.size)

    for (i <- Range(0, subspaces.size))
      fssd.println("subspace %d dimension = %d %s".format(i, subspaces(i).size, subspaces(i).mkString("[", ",", "]")))
    fssd.println("@data")

    for (i <- Range(0, subspaces.size); j <- Range(0, allOutputs(i).size)) {
      // Each CSV line holds row index, sorted attribute list and score, while the .ssd line gives
      // the subspace's index instead.
      file.println("%d;%s;%f".format(j, subspaces(i).toList.sorted.mkString(","), allOutputs(i)(j)))
      fssd.println("%d;%d;%f".format(j, i, allOutputs(i)(j)))
    }
    file.close()
    fssd.close()
  }

  def setSettings(settings: Settings) = {
    om = settings.get[dmf.om.OutlierMiner]("subspace.om")
    ss = settings.get[dmf.subspacesearch.SubspaceSearcher]("subspace.ss")
    this.settings = settings
  }

  override def setData(matrix: DoubleMatrix) = {
    m = matrix
  }

  def calcOutlierness(subspace: Option[BitSet]) = {
    val subspaces = ss.run(settings, m, workingDir)._1

    val log = Helpers.outputFile(workingDir \ "SubspaceOutlierMiner.log")

    val allOutputs = Array.tabulate(subspaces.size) { j =>
      log.println("running outlier miner -- subspace %d/%d -- attributes: %s".format(j + 1, subspaces.size, subspaces(j)))

      // Keeps all rows and only this subspace's columns, in the BitSet's ascending order.
      val projected = m.submatrix(Range(0, m.numRows()).toArray, subspaces(j).toArray).clone

      om.run(settings, projected)._1
    }
    log.close()

    // the mean is computed but the maximum over all subspaces is the object's score
    val output = Array.tabulate(m.numRows) { i =>
      val outputsForObject = allOutputs.map(vec => vec(i))
      outputsForObject.sum / outputsForObject.size
      outputsForObject.max
    }

    storeOutlierList(allOutputs, subspaces)

    (output, null)
  }
}

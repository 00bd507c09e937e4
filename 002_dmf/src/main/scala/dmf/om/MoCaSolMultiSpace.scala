/*
 * Searches for column subsets in which rows stand out as outliers, and scores each row by the
 * normalized local outlier factor values it gathered across those subsets. calcOutlierness draws
 * random subspaces covering three quarters of the columns. It then calls
 * subspaceIterationWithoutCut once per target dimensionality. Each such step scores every subspace
 * with a LocalOutlierFactor, z-normalizes the scores, appends them to the shared allObjectScores,
 * and builds smaller candidate subspaces from the records of well-ranked objects, using the
 * strategy named by mode plus random mutations. setSettings and setData must run before
 * calcOutlierness, which in turn fills m, highIsBetterOfUnderlyingOM and allObjectScores for the
 * other methods.
 */
package dmf.om

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.BitSet
import scala.util.Random
import scala.util.Random.shuffle

import dmf.DoubleMatrix
import dmf.Matrix
import dmf.Helpers
import dmf.Helpers.outputDummy
import dmf.Helpers.outputFile
import dmf.Implicits.Arr2NormalizableArray
import dmf.Implicits.Arr2SeqWithMean
import dmf.Implicits.Seq2SeqWithMean
import dmf.IterativeMeanAndVariance
import dmf.SortedBufferKeepHigh
import dmf.Settings
import dmf.subspacesearch.SubspaceHelpers.BitSet2PrintableBitSet
import dmf.subspacesearch.SubspaceHelpers.aprioriMerge
import dmf.subspacesearch.SubspaceHelpers.generateLatticeList
import dmf.subspacesearch.SubspaceHelpers.swapRandomBit
import java.io.PrintStream

/**
 * Factory, so callers can write MoCaSolMultiSpace() without new.
 */
object MoCaSolMultiSpace {
  def apply() = new MoCaSolMultiSpace()
}

/**
 * All configuration and intermediate results live in mutable fields, so an instance holds the
 * state of one run at a time.
 */
class MoCaSolMultiSpace() extends OutlierMiner {

  /**
   * Full data as given to setData; each calcOutlierness call cuts its working matrix from it.
   */
  var origM:DoubleMatrix = _
  /**
   * Working copy of the rows restricted to the requested columns; its column indices are the
   * attribute numbers used in every BitSet below.
   */
  var m:DoubleMatrix = _
  var settings:Settings = _
  var workingDir:scalax.file.Path = _
  /**
   * Log target for diagnostics; it is replaced per iteration step and temporarily swapped for a
   * dummy stream for objects that are not monitored.
   */
  var out:PrintStream = outputFile("MoCaSol_step_00.log")

  /**
   * Indexed by row of m; each entry collects (corrected score, subspace) pairs from every step of
   * the current calcOutlierness call.
   */
  var allObjectScores:Array[ArrayBuffer[(Double, BitSet)]] = _
  /**
   * Copied from the underlying miner in calcOutlierness; until then it holds the Boolean default
   * false.
   */
  var highIsBetterOfUnderlyingOM:Boolean = _
  var initSubspaces:Int = _
  var reduction:Int = _
  var mode:String = _
  var normalizeOutlierness:Boolean = _
  var mutations:Int = _
  var minDim:Int = _
  var objectsToMonitor:Set[Int] = _

  type InitialSubspaceList = List[BitSet]

  /** used for storing information about found outliers */
  case class OutlierObject(id:Int,
                           outlierness:Double,
                           subspace:BitSet)

  /**
   * Reads all MoCaSol parameters at once; every key is read unconditionally, so each must be
   * present in the settings.
   */
  def setSettings(settings:Settings) = {
    this.settings = settings
    this.initSubspaces = settings.get[Int]("MoCaSol.initSubspaces")
    this.reduction = settings.get[Int]("MoCaSol.reduction")
    this.mode = settings.get[String]("MoCaSol.mode")
    this.normalizeOutlierness = settings.get[Boolean]("MoCaSol.normalizeOutlierness")
    this.mutations = settings.get[Int]("MoCaSol.mutations")
    this.minDim = settings.get[Int]("MoCaSol.minDim")
    this.objectsToMonitor = settings.get[Set[Int]]("MoCaSol.objectsToMonitor")
  }

  /**
   * Only stores the matrix; all work happens in calcOutlierness.
   */
  def setData(matrix: DoubleMatrix) = {
    this.origM = matrix
  }

  /**
   * Returns (extreme score per row, (mean score per row, subspace of the best score per row)),
   * with rows taken from m after restricting to the given columns.
   */
  def calcOutlierness(subspace:Option[BitSet]) = {
    this.m = origM.submatrix((0 until origM.numRows).toArray, subspace match {
      case None => (0 until origM.numCols).toArray
      case Some(x) => x.toArray
    }).clone

    // Integer arithmetic: with 10 columns this gives 30/4 = 7 attributes per initial subspace.
    def startDim = m.numCols * 3/4

    // initialize allObjectScores (which is a class attribute)
    allObjectScores =
      // Reset on every call and appended to by each step, so it holds scores from all steps. An
      // object without any score ends with the missing-score marker -1.0 and an empty subspace.
      Array.fill(m.numRows)(ArrayBuffer[(Double, BitSet)]())

    // The underlying miner sees the full working matrix; subspaces are passed to it later via its
    // own calcOutlierness.
    val om = LocalOutlierFactor()

    om.setSettings(settings)
    om.setData(m)

    // Stored so that highIsBetter of this class reports the same direction as the underlying
    // miner.
    highIsBetterOfUnderlyingOM = om.highIsBetter
    val maxSubspaces = initSubspaces

    // generate subspaces to start with
    out.println("start dim = " + startDim)
    // Random subspaces of exactly startDim attributes each; duplicates are possible and are scored
    // again.
    var subspaceList:InitialSubspaceList = List.tabulate(initSubspaces)({
      i =>
        BitSet(shuffle((0 until m.numCols).toList).take(startDim):_*)
    })

    // calculate a list of subspace dimensionalities to work on
    val dims0 = Range(0, startDim+1).reverse.grouped(reduction).map(_.head).filter(_ >= minDim).toList
    // if the list of dimensionalities was empty, do at least one iteration
    val dims = if (dims0.isEmpty) List(startDim) else dims0

    println(
      "operating on dimensions: " + dims.mkString(", "))

    // Step counter used only to number the per-step log files.
    var step = 0
    // Example: startDim 6, reduction 2, minDim 2 gives dims 6, 4, 2, so three steps target sizes
    // 4, 2 and 0.
    for (dimensionality <- dims) {
      println(
        "step %2d: reducing from %2d to %2d".format(step+1, dimensionality,
          dimensionality-reduction))

      // From here on out points at this step's log file, which subspaceIterationWithoutCut writes
      // to and restores after per-object redirection.
      out = outputFile(workingDir / "MoCaSol_step_%02d.log".format(step))
      step += 1
      subspaceList = subspaceIterationWithoutCut(om, subspaceList,
        dimensionality - reduction, maxSubspaces)
    }

    // select the extreme best score from allObjectScores
    val resVecExtr = allObjectScores map { objectScores =>
      (if (objectScores.isEmpty) -1.0 else if (om.highIsBetter) objectScores.map(_._1).max
      else objectScores.map(_._1).min)
    }

    // Empty buffers are passed to mean as they are, with no -1.0 marker here.
    val resVecMean = allObjectScores map { objectScores =>
      (objectScores.map(_._1).mean)
    }

    // select the best subspace from allObjectScores
    val perObjectSubspaces = allObjectScores map { objectScores =>
      // Keeps the left entry whenever outliernessCmp prefers it, so the result is the subspace of
      // the first best-scored entry.
      if (objectScores.isEmpty) BitSet() else (objectScores.reduce({ (s1, s2) =>
        if (om.outliernessCmp(s1._1, s2._1)) s1
        else s2
      }))._2
    }

    (resVecExtr, (resVecMean, perObjectSubspaces))
  }

  /**
   * Turns a set of outlier records into nested subspaces with rising agreement thresholds; it
   * reads m.numCols, so calcOutlierness must have run first.
   */
  def fuzzyIntersection(
    in:ArrayBuffer[OutlierObject],
    multiplicity:Int):List[BitSet] = {

    // calc percentages how many subspaces each attribute occurs in
    val percentages:Array[Double] = Array.tabulate(m.numCols)({
      // Fraction of records whose subspace contains attribute v1; an empty input gives 0/0, NaN,
      // and then no attribute passes any threshold.
      v1 =>
        var sum = 0
        for (o <- in) {
          if (o.subspace.contains(v1)) sum += 1
        }
        sum.toDouble / in.length
    })

    // With multiplicity 3 the thresholds are 0.25, 0.5 and 0.75, so each later subspace is a
    // subset of the earlier ones.
    List.tabulate(multiplicity)({
      mul =>
        BitSet(Range(0, m.numCols).filter ({ j =>
          percentages(j) > (mul + 1).toDouble / (multiplicity + 1)}):_*)
    })
  }

  /**
   * sorts vec and returns two arrays, where the first one
   * lists the objects (or indices) in "vec" according to the rank
   * (first entry -> first rank; second entry -> second rank and so on)
   * and the second one referring the ranks of the objects according
   * to their occurrence in "vec"
   */
  def rankObjects(vec:Array[Double], cmp:(Double, Double) => Boolean):
  (Array[Int], Array[Int]) = {
    // Ranks are zero-based. Example: vec [0.2, 0.9, 0.5] with cmp "greater" gives objAtRank [1, 2,
    // 0] and rankOfObj [2, 0, 1].
    val objAtRank = vec.indices.map({ i => (i, vec(i)) }).sortWith({
      (t1, t2) => cmp(t1._2, t2._2) }).map(_._1).toArray
    // sorted by ascending local rank

    val rankOfObj = vec.indices map {
      // Linear search per index makes this quadratic in the length of vec.
      i =>
        objAtRank indexWhere { v1 =>
          v1 == i
        }
    } toArray

    (objAtRank, rankOfObj)
  }

  /**
   * Runs one reduction step: scores all given subspaces, updates allObjectScores, and returns the
   * deduplicated candidate subspaces of size destDimensionality plus mutations.
   */
  def subspaceIterationWithoutCut(om:OutlierMiner,
    subspaceList:List[BitSet],
    destDimensionality:Int,
    maxSubspaces:Int):List[BitSet] = {
    // Maps row index to that row's records in this step; rows whose score was -1.0 in every
    // subspace get no key.
    val perObjectInfo =
      scala.collection.mutable.Map[Int, ArrayBuffer[OutlierObject]]()
    val maxDim = m.numCols

    // calculates some statistical data for normalizing the obtained
    // outlier score in one subspace (mean and variance)
    val allOutiernessStats = new IterativeMeanAndVariance()

    // ================================================================
    // perform outlier detection in the subspaces
    for (subspace <- subspaceList) {
      // calculate density estimations for all objects in all subspaces
      val densities = if (normalizeOutlierness)
        // Element _1 of the underlying result is the per-row score array, optionally rescaled by
        // normalizedArrMean before use.
        om.calcOutlierness(Some(subspace))._1.normalizedArrMean
      else
        om.calcOutlierness(Some(subspace))._1

      // Statistics are taken over the whole array, including any -1.0 entries that are skipped
      // below.
      allOutiernessStats.add(densities)

      // memorize all useful density estimations for this subspace
      for (i <- 0 until m.numRows) {
        // -1.0 is treated as "no score" and kept out of the per-object records.
        if (densities(i) != -1.0)
          perObjectInfo.getOrElseUpdate(i,
            ArrayBuffer[OutlierObject]()) += OutlierObject(i, densities(i),
            subspace)
      }

      // just for statistics: print quality of this subspace
      val quality = if (om.highIsBetter)
        densities.max
      else
        densities.min

      // Logs the single most extreme score as a rough quality figure for the subspace.
      out.println("subspace: %s    dim: %3d    quality: %10.6f".format(
        subspace.toBinaryString(maxDim),
        subspace.size,
        quality))

    } // for (subspace <- subspaceList)

    out.println("mean of all outlierness values: %12.8f".format(allOutiernessStats.mean))
    out.println("vari of all outlierness values: %12.8f".format(allOutiernessStats.vari))

    // z-score against all scores of this step. Example: mean 1.2, variance 0.04, raw 1.6 gives
    // (1.6 - 1.2) / 0.2 = 2.0; a zero variance makes every result infinite or NaN.
    def correction(x:Double) =
      (x - allOutiernessStats.mean) / math.sqrt(allOutiernessStats.vari)

    // correct all outlierness values
    perObjectInfo.transform({(i, buffer) => buffer.map({
      // Replaces every record in place, so all later uses in this step, including allObjectScores,
      // see corrected values.
      oo => OutlierObject(oo.id, correction(oo.outlierness),
        oo.subspace)})})

    // ================================================================
    // merge subspace outlier values to global values
    // (this merges the just corrected outlier values from above)
    for (tuple <- perObjectInfo) {
      // Appends rather than replaces, so scores from earlier steps stay part of the global
      // picture.
      allObjectScores(tuple._1) ++= tuple._2.map(oo => (oo.outlierness, oo.subspace))
    }

    // These arrays follow ascending key order, so the local rank lookups below go by the key's
    // position in that order, which equals its row index only when every row has an entry.
    val localObjectScoresMean = perObjectInfo.keys.toArray.sorted map { k =>
      (perObjectInfo(k).map(_.outlierness).mean)}
    // Best corrected score per object in this step, direction chosen by the underlying miner.
    val localObjectScoresExtr =
      if (om.highIsBetter) perObjectInfo.keys.toArray.sorted map { k =>
        perObjectInfo(k).map(_.outlierness).max}
      else perObjectInfo.keys.toArray.sorted map { k =>
        perObjectInfo(k).map(_.outlierness).min}

    // Local ranks come only from this step's corrected scores; the extreme rank decides below
    // which objects may propose subspaces.
    val (localRankByMeanObjAtRank, localRankByMeanRankOfObj) =
      rankObjects(localObjectScoresMean, om.outliernessCmp(_, _))
    val (localRankByExtrObjAtRank, localRankByExtrRankOfObj) =
      rankObjects(localObjectScoresExtr, om.outliernessCmp(_, _))

    // Global figures cover all steps so far; here they are only written to the log.
    val globalObjectScoresMean = allObjectScores map { objectScores =>
      (objectScores.map(_._1).mean)
    }
    val globalObjectScoresExtr = allObjectScores map { objectScores =>
      (if (objectScores.isEmpty) -1.0 else if (om.highIsBetter) objectScores.map(_._1).max else
        objectScores.map(_._1).min)}

    // These arrays are indexed by row, so they are looked up by key rather than by position.
    val (globalRankByMeanObjAtRank, globalRankByMeanRankOfObj) =
      rankObjects(globalObjectScoresMean, om.outliernessCmp(_, _))
    val (globalRankByExtrObjAtRank, globalRankByExtrRankOfObj) =
      rankObjects(globalObjectScoresExtr, om.outliernessCmp(_, _))

    // ================================================================
    // generate new subspaces

    val currentLogFile = out // save logfile object because we might change it
    // A set, so identical candidates proposed by several objects are kept once.
    val newSubspaces = scala.collection.mutable.Set[BitSet]()
    // pos is the index into the local rank arrays, key the row index; both walk the keys in
    // ascending order.
    for ((key, pos) <- perObjectInfo.keys.toSeq.sorted.zipWithIndex) {

      // Only monitored objects write their details to the real log; the others go to a dummy
      // stream.
      if (objectsToMonitor.contains(key))
        out = currentLogFile // restore the current logfile
      else
        out = outputDummy()

      val oList = perObjectInfo(key)

      out.println("object = " + key)
      out.println(
        "local rank:     mean: %5d    extr: %5d".format(
          localRankByMeanRankOfObj(pos),
          localRankByExtrRankOfObj(pos)))
      out.println(
        "global rank:    mean: %5d    extr: %5d".format(
          globalRankByMeanRankOfObj(key),
          globalRankByExtrRankOfObj(key)))

      // sorted list of outlier records with attached subspaces
      // where this object is ranked high. This list is
      // sorted from 'best' to 'worst' outlier score
      val sortedList =
        // Best record first, according to the miner's direction.
        oList.sortWith(if (om.highIsBetter)
          (a, b) => a.outlierness > b.outlierness
        else
          (a, b) => a.outlierness < b.outlierness)

      // Min-max weights in [0, 1] where the best record always gets 1; for low-is-better scores
      // the normalized values are flipped.
      val scoreWeights =
        if (om.highIsBetter)
          sortedList.map(_.outlierness).normalizedSeqMinMax
        else
          sortedList.map(_.outlierness).normalizedSeqMinMax.map(1.0 - _)
      val sumOfScoreWeights = scoreWeights.sum

      for (i <- sortedList.indices) {
        out.println(sortedList(i).subspace.toBinaryString(maxDim) +
          "    %12.8f".format(sortedList(i).outlierness) +
          "     weight: %8.3f".format(scoreWeights(i))
        )
      }

      // Weight given to each candidate this object proposes; the weighted map is filled but not
      // passed on.
      val objectWeight = perObjectInfo(key).map(_.outlierness).mean

      val newSubspacesForThisObject = scala.collection.mutable.Set[BitSet]()
      val newSubspacesForThisObjectWeighted =
        scala.collection.mutable.Map[BitSet, Double]()

      // CORRELATION outlierness <-> attribute occurrence
      if (mode == "corr") {
        // Pearson-style correlation between "attribute j is in the subspace" and the corrected
        // score across this object's records; an attribute in all or none of them has zero
        // variance and yields NaN or infinity.
        val scores = for (j <- Range(0, maxDim)) yield {

          val vecBool = sortedList.map( oo => if (oo.subspace.contains(j)) 1.0 else 0.0 )
          val vecOutl = sortedList.map( oo => oo.outlierness )

          val meanBool = vecBool.mean
          val meanOutl = vecOutl.mean

          var sum = 0.0
          for (i <- Range(0, vecBool.length))
            sum += (vecBool(i) - meanBool) * (vecOutl(i) - meanOutl)

          // Divides by n - 1, so an object with a single record divides by zero.
          sum *= 1.0/(vecBool.length - 1) / math.sqrt(vecBool.vari) / math.sqrt(vecOutl.vari)

          sum
        }

        // normalize all scores to 1 (after exponentiation)
        var normalizedCorr = scores map { math.exp(_) }
        // Softmax of the correlations, used only for the log line below.
        val normalizedSum = normalizedCorr.sum
        normalizedCorr = normalizedCorr map { _ / normalizedSum }

        // sort correlation values according to rank
        val sortedIndices = scores.indices.map({i => (i, scores(i))}).sortWith(
          {(t1, t2) => om.outliernessCmp(t1._2, t2._2)}
        ).map(_._1)

        // show ranking
        out.println("attribute ranking according to correlation:")
        for (i <- sortedIndices)
          out.println("attribute %2d    correlation: %10.6f    normalized: %10.6f".format(i, scores(i), normalizedCorr(i)))

        // ================================================================
        // create new subspace candidates

        if (localRankByExtrRankOfObj(pos) < maxSubspaces) {
          // Only objects whose local extreme rank is below maxSubspaces propose; the candidate is
          // the destDimensionality attributes ranked first by the miner's comparator.
          val newSpace = BitSet(sortedIndices.take(destDimensionality):_*)

          newSubspacesForThisObject += newSpace

          newSubspacesForThisObjectWeighted.update(newSpace,
            newSubspacesForThisObjectWeighted.getOrElse(newSpace, 0.0) + objectWeight)
        }
      } // end CORRELATION

      // CORRELATION outlierness <-> attribute occurrence weighting by score
      if (mode == "corrW") {

        // Same correlation as in corr mode, but each record's contribution is multiplied by its
        // score weight.
        val scores = for (j <- Range(0, maxDim)) yield {

          val vecBool = sortedList.map( oo => if (oo.subspace.contains(j)) 1.0 else 0.0 )
          val vecOutl = sortedList.map( oo => oo.outlierness )

          val meanBool = vecBool.mean
          val meanOutl = vecOutl.mean

          var sum = 0.0
          for (i <- Range(0, vecBool.length))
            sum += scoreWeights(i) * (vecBool(i) - meanBool) * (vecOutl(i) - meanOutl)

          // Normalizes by the total weight instead of n - 1; if all weights are zero this divides
          // by zero.
          sum *= 1.0/sumOfScoreWeights / math.sqrt(vecBool.vari) / math.sqrt(vecOutl.vari)

          sum
        }

        // sort correlation values according to rank
        val sortedIndices = scores.indices.map({i => (i, scores(i))}).sortWith(
          {(t1, t2) => om.outliernessCmp(t1._2, t2._2)}
        ).map(_._1)

        // show ranking
        out.println("attribute ranking according to correlation:")
        for (i <- sortedIndices)
          out.println("attribute %2d    correlation: %10.6f".format(i, scores(i)))

        // ================================================================
        // create new subspace candidates

        if (localRankByExtrRankOfObj(pos) < maxSubspaces) {
          val newSpace = BitSet(sortedIndices.take(destDimensionality):_*)

          newSubspacesForThisObject += newSpace

          newSubspacesForThisObjectWeighted.update(newSpace,
            newSubspacesForThisObjectWeighted.getOrElse(newSpace, 0.0) + objectWeight)

        }
      } // end CORRELATION weighting by score

      // SUM of outlierness <-> attribute occurrence
      if (mode == "sum") {

        // outlier scores of sortedList normalized to [0, 1]
        val vecOutl = sortedList.map( _.outlierness ).toSeq.normalizedSeqMinMax

        // Per attribute: the sum of min-max normalized scores of the records that contain it, so
        // frequent attributes in well-scored subspaces rank first under high-is-better.
        val scores = for (j <- Range(0, maxDim)) yield {

          val vecBool = sortedList.map( oo => oo.subspace.contains(j) )

          // Example: normalized scores [1.0, 0.4, 0.0] with j in the first and third subspace give
          // 1.0.
          vecBool.zip(vecOutl).map(x => if (x._1) x._2 else 0.0).sum
        }

        // sort correlation values according to rank
        val sortedIndices = scores.indices.map({i => (i, scores(i))}).sortWith(
          {(t1, t2) => om.outliernessCmp(t1._2, t2._2)}
        ).map(_._1)

        // show ranking
        out.println("attribute ranking according to sum of normalized outlierness:")
        for (i <- sortedIndices)
          out.println("attribute %2d    correlation: %10.6f".format(i, scores(i)))

        // ================================================================
        // create new subspace candidates

        if (localRankByExtrRankOfObj(pos) < maxSubspaces) {
          val newSpace = BitSet(sortedIndices.take(destDimensionality):_*)

          newSubspacesForThisObject += newSpace

          newSubspacesForThisObjectWeighted.update(newSpace,
            newSubspacesForThisObjectWeighted.getOrElse(newSpace, 0.0) + objectWeight)
        }
      } // end SUM of outlierness <-> attribute occurrence

      // GRAPH outlierness
      if (mode == "graph") {
        // Co-occurrence matrix of attributes, built for every object regardless of its rank.
        val adjM = Matrix.createDoubleMatrix(maxDim, maxDim, (i, j) => 0.0)

        for (outlierRecord <- sortedList) {
          for (attrA <- outlierRecord.subspace) {
            for (attrB <- outlierRecord.subspace) {

              // Adds score minus 1.0 for every ordered pair in the subspace, diagonal included, so
              // pairs in records scored below 1.0 lose weight.
              adjM.update(attrA, attrB,
                adjM(attrA, attrB) + (outlierRecord.outlierness - 1.0))
            }
          }
        } // for (outlierRecord <- sortedList)

        // create list of all matrix elements and sort it by the outlier score
        val flattenMatrix = (for (i <- Range(0, maxDim);
                                  j <- Range(i+1, maxDim)) yield {
          (i, j, adjM(i, j))
        }).sortWith({ (a, b) => om.outliernessCmp(a._3, b._3)})

        // Logs the leading pairs; the diagonal is excluded from the flattened list.
        out.println(flattenMatrix.take(destDimensionality-1))

        val usedAttr = scala.collection.mutable.Set[Int]()
        var i = 0
        // Takes attributes pair by pair in ranked order until destDimensionality distinct ones are
        // held; this needs the pairs to cover that many attributes, otherwise indexing runs past
        // the end and throws.
        while (usedAttr.size < destDimensionality) {
          out.println(flattenMatrix(i))
          usedAttr += flattenMatrix(i)._1
          // The second attribute of a pair is added only while room is left. Example: target 3,
          // pairs (0,2), (2,5) give {0, 2} and then {0, 2, 5}.
          if (usedAttr.size < destDimensionality)
            usedAttr += flattenMatrix(i)._2
          i += 1
        }

        // The candidate is built from usedAttr only for objects within the top maxSubspaces by
        // local extreme rank.
        if (localRankByExtrRankOfObj(pos) < maxSubspaces) {
          val newSpace = BitSet(usedAttr.toSeq:_*)
          newSubspacesForThisObject += newSpace

          newSubspacesForThisObjectWeighted.update(newSpace,
            newSubspacesForThisObjectWeighted.getOrElse(newSpace, 0.0) + objectWeight)
        }
      } // GRAPH

      if (mode == "apriori") {
        if (localRankByExtrRankOfObj(pos) < maxSubspaces) {
          // Feeds this object's subspaces as transactions and its corrected scores as weights,
          // with minSupport -0.2 and at most 500 candidates per level.
          val newSpace = modifiedApriori(sortedList.map(_.subspace).toArray,
            sortedList.map(_.outlierness).toArray,
            maxDim, -0.2, 500, destDimensionality)

          newSubspacesForThisObject += newSpace

          newSubspacesForThisObjectWeighted.update(newSpace,
            newSubspacesForThisObjectWeighted.getOrElse(newSpace, 0.0) + objectWeight)
        }
      }

      // An unknown mode adds no candidates for any object.
      for (subspace <- newSubspacesForThisObject) {
        out.println("adding " + subspace.toBinaryString(maxDim))
      }
      // Merged into the step-wide set, so duplicates across objects disappear.
      newSubspaces ++= newSubspacesForThisObject

    } // for (key <- perObjectInfo.keys.toSeq.sorted)

    // Restores the step log after the per-object redirection, so the remaining messages are never
    // lost to the dummy stream.
    out = currentLogFile // restore the current logfile
    // ================================================================
    // add mutations

    out.println("number of generated subspaces: " + newSubspaces.size)

    {
      // Counts the mutations; it is not used afterwards.
      var tries = 0
      val newSubspacesAsArray = newSubspaces.toArray
      // Mutants are drawn only from the snapshot array, so a mutant is never mutated again; with
      // no candidates, Random.nextInt(0) throws.
      for (i <- Range(0, mutations)) {
        val oldCand = newSubspacesAsArray(Random.nextInt(
          newSubspacesAsArray.length))

        // The mutant comes from swapRandomBit over maxDim attributes and joins the set, where it
        // is dropped if it equals an existing candidate.
        val newCand = swapRandomBit(oldCand, maxDim)
        newSubspaces += newCand
        tries += 1

        out.println(
          "adding mutation from candidate " +
            oldCand.toBinaryString(maxDim) +
            " -> " +
            newCand.toBinaryString(maxDim))
      }
    }
    // The order of the returned list follows the set's iteration order, not any ranking.
    newSubspaces.toList
  }

  /**
   * @returns a subspace of at most destDim attributes merged from the
   * attributes of the best scored sets
   */
  def modifiedApriori(transactionDB: Array[BitSet],
                      weights:Array[Double],
                      maxDim:Int,
                      minSupport: Double,
                      maxCandidates: Int,
                      destDim:Int):
  // Ranks attribute sets level by level by how well "transaction contains the set" correlates with
  // the weights, then merges the best sets into one subspace.
  BitSet = {

    // Seed candidates for the first level; each round then grows candidates through aprioriMerge.
    var currentSets: List[BitSet] = generateLatticeList(
      1, maxDim, false, true);
    var dim = 1

    val vecOutl = weights
    val meanOutl = weights.toSeq.mean

    // save the 500 subspaces with highest correlation coefficient
    val bestSets = new SortedBufferKeepHigh[(Double, BitSet, Int, Double)](500)(
      new Ordering[(Double, BitSet, Int, Double)] {
        // The buffer is ordered by correlation only, the first tuple element.
        def compare(a: (Double, BitSet, Int, Double), b: (Double, BitSet, Int, Double)) =
          Ordering.Double.compare(a._1, b._1)
      })

    // Collects the correlations of all levels; it only feeds the alpha value that is logged.
    val allAucMean = new IterativeMeanAndVariance

    // while there are candidates
    while (currentSets.length > 0) {

      // calculate support
      val allSupports = for (set <- currentSets) yield {
        // Indicator per transaction: 1.0 when every attribute of the candidate set is in that
        // transaction.
        val vecBool = transactionDB.map(t => if (set.subsetOf(t)) 1.0 else 0.0)

        val corr = {
          val meanBool = vecBool.toSeq.mean
          var corr = 0.0

          for (i <- Range(0, vecBool.length))
            corr += (vecBool(i) - meanBool) * (vecOutl(i) - meanOutl)

          // Same correlation as in the corr mode of the iteration; a set in all or no transactions
          // gives zero variance and thus NaN or infinity.
          corr *= 1.0/(vecBool.length - 1) / math.sqrt(vecBool.toSeq.vari) / math.sqrt(vecOutl.toSeq.vari)

          corr
        }

        // cp and cn count transactions that do and do not contain the set; together they equal the
        // number of transactions.
        val cp = vecBool.filter(_ > 0.5).length
        val cn = vecBool.filter(_ < 0.5).length

        // Sets that occur nowhere get an AUC of 0 without calling the helper.
        val aucPercent = if (cp > 0) {
          Helpers.calcAucWeighted(vecBool, vecOutl, true, _ > 0.5,
            weights.normalizedSeqMinMax.toArray)
        } else {
          0.0
        }
        // AUC given in percent is turned into a fraction for the estimates below.
        val t = aucPercent / 100.0

        // the following error estimates are computed but not used
        val q1 = t / (2.0 - t)
        val q2 = 2.0 * t * t / (1.0 + t)
        math.sqrt(t * (1.0 - t) + (cp - 1.0) * (q1 - t * t) +
          (cn - 1.0) * (q2 - t * t) / (cp.toDouble * cn))

        // The variance sums below divide by cp - 1 and cn - 1, so sets in only one or all-but-one
        // transaction give infinite or NaN terms; the result is discarded anyway.
        val Na = cp
        val Nn = cn
        var s10 = 0.0
        var s01 = 0.0
        for (i <- vecBool.indices) {
          val vecAbove = vecBool.take(i)
          val vecBelow = vecBool.drop(i + 1)
          assert(vecAbove.length + vecBelow.length + 1 == vecBool.length)
          if (vecBool(i) > 0.5) {
            val v10x = 1.0 / Nn * vecBelow.filter(_ < 0.5).length
            s10 += (v10x - t) * (v10x - t)
          } else {
            val v01y = 1.0 / Na * vecAbove.filter(_ > 0.5).length
            s01 += (v01y - t) * (v01y - t)
          }
        }
        s10 *= 1.0 / (Na - 1)
        s01 *= 1.0 / (Nn - 1)
        math.sqrt(s10 / Na + s01 / Nn)

        val N = vecBool.length
        // Favors sets present in about half the transactions: N 10, cp 5 gives 1.0, cp 1 gives
        // 0.36^0.1 ≈ 0.903, and cp 0 gives 0.
        val weight = math.pow(
          (cp.toDouble / N) * (1.0 - (cp.toDouble / N)) * 4.0,
          0.1)

        (corr, set, cp, weight)}

      // The loop only runs with candidates present, so this list is non-empty and min and max
      // below are defined.
      val allOccs = allSupports.map(_._3).toSet.toList.sorted

      val meanOcc = allSupports.map(_._3).toSeq.mean
      val meanAuc = allSupports.map(_._1).toSeq.mean

      allAucMean.add(allSupports.map(_._1).toSeq)

      val frac1overN = 1.0 / transactionDB.length

      // alpha and weightF only feed the diagnostics line below.
      val alpha = math.log(allAucMean.mean) / math.log(4*frac1overN*(1.0-frac1overN))

      // Same shape as the weight above: (4p(1-p))^d with p the share of transactions.
      def weightF(occ:Double, d:Double) = {
        val px = occ / transactionDB.length
        math.pow(4*px*(1-px), d)
      }

      out.println(("     meanocc = %6.3f     minocc = %5d    maxocc = %5d" +
        "     meanAuc = %8.3f    allAucMean = %8.3f    alpha = %6.3f" +
        "    w1 = %6.3f    w2 = %6.3f    w5 = %6.3f    w10 = %6.3f    w20 = %6.3f").format(
          meanOcc, allOccs.min, allOccs.max,
          meanAuc, allAucMean.mean, alpha,
          weightF(1.0, alpha), weightF(2.0, alpha), weightF(5.0, alpha),
          weightF(10.0, alpha), weightF(20.0, alpha)))

      // drop sets with an undefined (NaN) correlation and keep
      // the "maxCandidates" sets with the highest correlation
      val filteredSets =
        // NaN is the only value not equal to itself, so this drops undefined correlations before
        // sorting by correlation, highest first.
        allSupports.filter(sup => sup._1 == sup._1)
          .sortWith((sup1, sup2) => sup1._1 > sup2._1)
          .take(maxCandidates)

      out.println(("     apriori dim %2d -> %2d    # sets at input %6d"+
        "    # sets filtered %6d").format(
          dim, dim + 1, currentSets.length, filteredSets.length))

      // Every level contributes to the same buffer, so sets of all sizes compete for the kept
      // places.
      for (t <- filteredSets)
        bestSets.add((t._1, t._2, t._3, t._4))

      // The loop ends once the merge yields no higher-dimensional candidates from the kept sets.
      currentSets = aprioriMerge(scala.collection.mutable.Set(filteredSets.map(_._2):_*), maxDim).toList
      dim += 1

      out.println(" => generating %d higher dimensional candidates".format(
        currentSets.length))

    } // while (currentSets.length > 0)

    // search for the best occurring subspace
    var bestDim = 0
    // bestDim and bestSet track the largest set seen but are not returned.
    var bestSet = BitSet()
    var mergedSet = BitSet()

    var outputCount = 0
    // Only the first 100 entries are logged, but all entries take part in the merge; the fourth
    // column printed as serror holds the occurrence weight.
    for (set <- bestSets.sortedList) {
      if (outputCount < 100)
        out.println(
          "%s    dim: %2d     corr: %8.3f    occurrences: %3d    serror: %8.6f".format(
            set._2.toBinaryString(maxDim),
            set._2.size,
            set._1,
            set._3,
            set._4))

      outputCount += 1
      if (set._2.size > bestDim) {
        bestDim = set._2.size
        bestSet = set._2
      }
      // Attributes of each set are added in random order, so when a set only partly fits, which of
      // its attributes get in is random.
      val randomPerm = shuffle(set._2.toSeq)
      var i = 0
      // Sets earlier in sortedList fill the result first. Example: destDim 3, sets {1,4} then
      // {2,4,7} shuffled to 7, 4, 2 give {1, 4, 7}.
      while (mergedSet.size < destDim && i < randomPerm.length) {
        mergedSet += randomPerm(i)
        i += 1
      }
    }
    // Has at most destDim attributes, fewer when all kept sets together hold fewer.
    mergedSet
  } // def modifiedApriori(

  /**
   * Top-down variant: derives smaller subsets from each given subspace and logs the one whose
   * containment best correlates with the weights; nothing is returned.
   */
  def modifiedAprioriTopDown(subspaces: Array[BitSet],
                             weights:Array[Double],
                             maxDim:Int,
                             minSupport: Double,
                             maxCandidates: Int,
                             destDim:Int) = {

    // Assumes all subspaces share the size of the first; an empty array throws here.
    val origDim = subspaces(0).size

    // Union of all attributes, only logged.
    val combinedAttributes = subspaces.reduce(_ | _)

    out.println("combination of all attributes: " + combinedAttributes +
      "    dimensionality: " + combinedAttributes.size)

    val possibleSubspaces =
      scala.collection.mutable.Map[BitSet, Int]()

    for (s <- subspaces) {
      // Counts for each generated subset how many of the given subspaces produced it.
      val newSubs = generateLatticeList(origDim - destDim, maxDim,
        false, false, s)

      for (newS <- newSubs) {
        possibleSubspaces.update(newS,
          possibleSubspaces.getOrElse(newS, 0) + 1)
      }
    }

    out.println("number of subspaces: " + possibleSubspaces.size)

    // Only correlations strictly above the current best replace it, so NaN correlations are never
    // chosen and ties keep the first subset found.
    var bestSubspaceScore = Double.MinValue
    var bestSubspaceAttrb = BitSet()

    val vecOutl = weights
    val meanOutl = weights.toSeq.mean

    // Map iteration order decides which of several equal scores wins.
    for (s <- possibleSubspaces) {
      val vecBool = subspaces.map( b => if ((s._1).subsetOf(b)) 1.0 else 0.0 )

      val corr = {
        val meanBool = vecBool.toSeq.mean
        var corr = 0.0

        for (i <- Range(0, vecBool.length))
          corr += (vecBool(i) - meanBool) * (vecOutl(i) - meanOutl)

        corr *= 1.0/(vecBool.length - 1) / math.sqrt(vecBool.toSeq.vari) / math.sqrt(vecOutl.toSeq.vari)

        corr
      }

      // A strictly higher correlation replaces both the best score and its attribute set.
      if (corr > bestSubspaceScore) {
        bestSubspaceScore = corr
        bestSubspaceAttrb = s._1
      }
    }

    // If no correlation beat the start value, this logs an empty set with Double.MinValue.
    out.println("best subspace: " +
      bestSubspaceAttrb.toBinaryString(maxDim) +
      "    corr: " + bestSubspaceScore)

  } // def modifiedAprioriTopDown(

  // methods required for OutlierMiner trait
  def highIsBetter: Boolean = highIsBetterOfUnderlyingOM
}

package dmf

import dmf.om._
import dmf.subspacesearch._

import scala.collection.mutable
import scalax.file.Path
import scalax.file.ImplicitConversions._
import com.thoughtworks.xstream.XStream

import scala.collection.mutable.ArrayBuffer

object Experiments {
  
    /**
     * Describes one dataset: a path relative to the dataset directory and a test on a row's target
     * value that marks the row as an outlier.
     */
    case class ExpInfo(relFileName: String,
                       outlierDef: Double => Boolean,
                       outlierReduction: Option[Double] = None) {
      /**
       * The dataset directory is resolved anew on every call, so each call rereads ".dmfdatasets".
       */
      def fileName = (dmfDatasetDir \ Path.fromString(relFileName)).toAbsolute.path
    }
    
    /**
     * The map is mutable so more datasets can be registered by name. "pendigits16" and
     * "pendigits16_full" share one file and differ only in outlierReduction.
     */
    val realWorldExpInfo = mutable.Map(
        "breast" -> ExpInfo("breast.arff", _ > 0.5),
        "satimage" -> ExpInfo("satimage/satimage.arff", _ == 4),
        "ionosphere" -> ExpInfo("ionosphere/ionosphere.arff", _ > 0.5),
        "diabetes" -> ExpInfo("diabetes.arff", _ > 0.5),
        "glass" -> ExpInfo("glass.arff", _ == 2),
        "liver" -> ExpInfo("liver.arff", _ < 0.5),
        "pendigits16" -> ExpInfo("pendigits16.arff", _ < 0.5, Some(0.2)),
        "pendigits16_full" -> ExpInfo("pendigits16.arff", _ < 0.5),
        "arrhythmia" -> ExpInfo("arrhythmia/arrhythmia.arff", _ == 16),
        "breast_diagnostic" -> ExpInfo("Breast_Cancer_Wisconsin_(Diagnostic)/wdbc.arff", _ > 0.5),
        "segmentation" -> ExpInfo("image_segmentation/segmentation.arff", _ == 6),
        "ann_thyroid" -> ExpInfo("thyroid_ann_version/ann-thyroid.arff", _ == 0),
        "synth_holes_01" -> ExpInfo("synth_holes_01/synth_holes_1000_no1dim.arff", _ > 0.5)
    )
  
  /**
    * Takes as input a map of parameters and converts it into a list of maps of parameters.
    * The input parameters can contain [[ExpandableParameter]]. The returned list will contain
    * one map for each combination possible combination of the [[ExpandableParameter]] values.
    *
    * @param m map from parameter name to its value
    * @tparam A type of parameter name
    * @tparam B type of parameter value
    * @return list of maps, one map for each combination of the [[ExpandableParameter]]
    */
  def flattenMap[A,B](m: mutable.Map[A, B]) = {
    // result map
    val resMaps = ArrayBuffer.fill(1)(mutable.Map[A, B]())

    for { (k,v) <- m.filter(_ != null) } {
      v match {
        case ep: ExpandableParameter[_] =>
          // add first value to all existing result maps
          resMaps.transform(mm => mm += (k -> ep.head.asInstanceOf[B]))
          // add all remaining values, creating new result maps
          for (v1 <- 0 until resMaps.length; otherV <- ep.tail) {
            // `+` on a mutable map returns a copy, so the existing map keeps the head value it was
            // just given, and only the copy gets otherV.
            resMaps += (resMaps(v1) + (k -> otherV.asInstanceOf[B]))
          }
        case _ =>
          // simply add K->V to each existing result map
          resMaps.transform(mm => mm += (k -> v))
      }
    }

    resMaps
  }

  /**
    * Similar to [[flattenMap]] but combines several input maps into the output maps. The returned maps
    * thus contain the product of all [[ExpandableParameter]] instances in all input maps.
    *
    * @param maps list of maps of parameters
    * @tparam A type of parameter name
    * @tparam B type of parameter value
    * @return list of maps, one map for each combination of the [[ExpandableParameter]]
    */
  def flattenMaps[A,B](maps: Seq[mutable.Map[A, B]]) = {
    // setup combined map that uses expecatbleParameter for all values
    val combinedMaps = mutable.Map[A, ExpandableParameter[B]]()
    // Values for the same key from all input maps are merged into one set of distinct values, so
    // the maps are crossed with each other rather than kept apart. A plain value counts as a
    // one-element set.
    for { m <- maps; (k,v) <- m.filter(_ != null) } {
      v match {
        case v: ExpandableParameter[_] =>

          val oldVal = combinedMaps.getOrElse(k, ExpandableParameter[B]())
          // Going through a Set drops duplicate values but also loses their original order.
          combinedMaps(k) =  ExpandableParameter( (oldVal ++ v.asInstanceOf[ExpandableParameter[B]]).toSet.toSeq : _* )

        case _ =>
          val oldVal = combinedMaps.getOrElse(k, ExpandableParameter[B]())
          combinedMaps(k) = ExpandableParameter( (oldVal :+ v.asInstanceOf[B]).toSet.toSeq : _* )

      }
    }

    // expand the combined map into one result map per combination
    val resMaps = ArrayBuffer.fill(1)(mutable.Map[A, B]())

    // Key order follows the hash map, so the result maps do not come out in insertion order.
    // Example: m2 and m3 from simpleExperimentExample give 1*2*2*1*2 = 8 maps.
    for { (k,ep) <- combinedMaps.filter(_ != null) } {
      // add first value to all existing result maps
      resMaps.transform(mm => mm += (k -> ep.head))
      // add all remaining values, creating new result maps
      for (v1 <- 0 until resMaps.length; otherV <- ep.tail) {
        resMaps += (resMaps(v1) + (k -> otherV))
      }
    }

    resMaps
  }

  /**
   * The method iterates over the parameter maps and calls the launcher
   * for each one.
   *
   * It assumes that baseDir points to the root directory for all experiments.
   * It determines the next free experiment id from the existing "exp" subdirectories
   * of baseDir and then runs each experiment in its own subdirectory. Along the way,
   * the launcher is called with the directory of the experiment and its parameter map.
   * Additionally, a settings.xml with the XML representation of the parameter map, a
   * start script and the serialized launcher are written.
   *
   * @param baseDir Base directory containing all experiments.
   * @param launcher The launcher function.
   * @param params Parameter maps
   * @param generateOnly If true, the experiment files are only written and not run.
   */
  def launchExperiments(baseDir: Path, launcher: (Path, mutable.Map[String, Any]) => Unit, params: ArrayBuffer[mutable.Map[String, Any]], generateOnly: Boolean = false) {

      // find id of first experiment
      var expId = {
        if (baseDir.isDirectory) {
          // Every "exp"-prefixed entry must be followed by digits only, or toInt throws. Gaps in
          // the ids are kept, since only the maximum counts.
          val existingExp: List[Int] =baseDir.children().map(_.segments.last).toList.map(_.toString).filter(_.startsWith("exp")).map(_.drop(3).toInt)
          if (existingExp.length == 0) 0 else existingExp.max + 1
        } else {
          0
        }
      }

      val failedRuns = mutable.Map[String, String]()

      // iterate over all settings
      var runId =0
      for (par <- params) {
          // setup experiemnt dir
          val dir = baseDir \ "exp%08d".format(expId)
          dir.createDirectory(createParents = true)

          // save settings map
          val xml = new XStream().toXML(par)
          val output: scalax.file.Path = (dir \ "settings.xml").createFile()
          output.write(xml)

          println("\n *** launching experiment %10d    [%4d/%4d]".format(expId, runId+1, params.length))
          println("     path:     " + dir.toAbsolute)
          println("     settings: " + par)

          // run experiment
          val scriptDir = "bin" \ "startscripts"
          val stdoutDir = "bin" \ "stdout"
          scriptDir.createDirectory(createParents = true, failIfExists=false)
          stdoutDir.createDirectory(createParents = true, failIfExists=false)
          val scriptFile = scriptDir \ "exp%08d.sh".format(expId)
          val stdoutFile = stdoutDir \ "exp%08d.log".format(expId)

          // create startscript
          val script = """#!/bin/bash

cd ../..
export wd="%s"
java -cp "%s" dmf.ExperimentWorker >> "%s" 2>&1
""".format(dir.toAbsolute.path, classPath, stdoutFile.toAbsolute.path)
          // The script passes the run directory to ExperimentWorker through the "wd" variable.
          // ExperimentWorker then reloads the launcher and settings saved here.
          Helpers.outputFile(scriptFile).println(script)

          // save launcher
          Helpers.serializationSaveToFile((dir \ "launcher").path, launcher)

          if (!generateOnly) {
            val timer = new Stopwatch
            timer.start
            try {
                launcher(dir, par)
            } catch {
              // A failing run is recorded and the loop carries on, and its runtime file is still
              // written.
              case e: Exception =>
                failedRuns(dir.path)=e.toString + "\nStackTrace:\n"+e.getStackTraceString
            }
            timer.stop
            Helpers.outputFile(dir \ "runtime").println("%.3f".format(timer.getTotalTimeInSec))

          }
          // Ids advance even with generateOnly, so each parameter map gets its own directory.
          expId += 1
          runId += 1

      }

    println("number of failed runs: "+failedRuns.size)
    for (e <- failedRuns) {
      println("failed exp: "+e._1)
      println("error: "+e._2)
    }

  }

  /** The class path this program runs with (the loader's under mvn exec:java), as absolute paths. */
  def classPath = (Thread.currentThread.getContextClassLoader match {
    case l: java.net.URLClassLoader => l.getURLs.map(u => new java.io.File(u.toURI).getPath).toSeq
    case _ => System.getProperty("java.class.path").split(java.io.File.pathSeparator).toSeq
  }).map(new java.io.File(_).getAbsolutePath).mkString(java.io.File.pathSeparator)

  def examineExperiments(baseDir: Path) {
    println(baseDir)
    if (baseDir.isDirectory) {
      // Every child is read, not only "exp" directories, and one without settings.xml makes this
      // fail.
      val existingExp = for (path <- baseDir.children().toList.sorted) yield {
        val xml = (path \ "settings.xml").lines().mkString("\n")
        val xs = new XStream()
        xs.allowTypesByWildcard(Array("scala.**", "dmf.**"))
        val map = xs.fromXML(xml)
        println("dir: " + path+" "+map)
      }
    }
  }

  def examineExperimentIterator(baseDir: Path, func: (Path, mutable.Map[String, Any]) => Unit) {
    if (baseDir.isDirectory) {
      // Zero-padded names make the sorted order equal to the numeric id order.
      val existingExp = for (path <- baseDir.children().toList.sorted.filter(_.name.startsWith("exp"))) yield {
        val xml = (path \ "settings.xml").lines().mkString("\n")
        val xs = new XStream()
        xs.allowTypesByWildcard(Array("scala.**", "dmf.**"))
        val map: mutable.Map[String, Any] = xs.fromXML(xml).asInstanceOf[mutable.Map[String, Any]]
        func(path, map)
      }
    }
  }

  def findExperient(baseDir: Path, criteria: mutable.Map[String, Any]) {
    examineExperimentIterator(baseDir, (path: Path, params: mutable.Map[String, Any]) => {
      val bool: Iterable[Boolean] = for ((k, v) <- criteria) yield {
        params.get(k) match {
          case Some(x: Any) => v == x
          // A criterion whose key is absent from a run counts as met.
          case None => true
        }
      }
      // An empty criteria map matches every run.
      val allMet = bool.foldLeft(true)(_ && _)
      if (allMet == true) {
        println("Matching experiment:")
        println("Path:    "+path.path)
        println("Setting: \n"+prettyParamsString(params, true))
      }
      
    })
  }

  def prettyParamsString(params: mutable.Map[String, Any], withLineBreaks: Boolean = false) = {
    // Keys are sorted so the output does not depend on hash order.
    val fields = for (key <- params.keys.toList.sorted) yield {
      "%s -> %s".format(key, params(key))
    }
    if (withLineBreaks == true) {
      fields.mkString("\n")
    } else {
      fields.mkString("; ")
    }
  }
  
  def extractOM(m: mutable.Map[String, Any]): (OutlierMiner, Settings) = {
    val omName = m("om")
    // An om name not listed here throws a MatchError, and a missing "om" key throws before that.
    val (om, settings) = omName match {
      // LOF, POM and DistBased receive only their one named parameter, while the other cases get
      // the whole map.
      case "LOF" => (LocalOutlierFactor(), Settings.createFromMap(m.filter(kv => List("LocalOutlierFactor.minPts").contains(kv._1)).toMap))
      case "POM" => (PerplexityOutlier(), Settings.createFromMap(m.filter(kv => List("perplexityOM.perplexity").contains(kv._1)).toMap))
      case "DistBased" => (DistanceBased(), Settings.createFromMap(m.filter(kv => List("DistanceBased.k").contains(kv._1)).toMap))
      case "MoCaSol" => (MoCaSolMultiSpace(), Settings.createFromMap(m.toMap))
      case "HiCS+LOF" =>
        val om = new SubspaceOutlierMiner()
        val ss: SubspaceSearcher = new HiCS()
        val ssom = LocalOutlierFactor()
        // Both entries are added to the caller's map, so they remain in params after this returns.
        m+=("subspace.om" -> ssom)
        m+=("subspace.ss" -> ss)
        (om, Settings.createFromMap(m.toMap) )
      case "OutRes" => (OutRes(), Settings.createFromMap(m.toMap))
    }
    (om, settings)
  }

  def simpleExperimentExample() {
    val m1 = mutable.Map[String, Any](
        "om" -> "LOF",
        "MinPts" -> ExpandableParameter(10, 20, 30)  // use ExpandableParameter for parameters that you want to
                                                     // try out with different values
    )
    val m2 = mutable.Map[String, Any](               // another test map
        "om" -> "POM",
        "par1" -> ExpandableParameter(1.0, 2.0),
        "par2" -> ExpandableParameter("on", "off"),
        "MinPts" -> 10
    )

    val m3 = mutable.Map[String, Any]()
    m3 +=("N" -> ExpandableParameter(100, 200))
    
    val allExp = mutable.ArrayBuffer[mutable.Map[String, Any]]()
    
    // Each call crosses only its own maps: 8 combinations for m2 with m3 plus 6 for m1 with m3
    // make 14 runs.
    allExp ++= Experiments.flattenMaps(Array(m2, m3))   // this is how to create combinations of
    allExp ++= Experiments.flattenMaps(Array(m1, m3))   // multiple map - the results is written
                                                        // to allExp

    def exp(om: OutlierMiner, omSettings: Settings, N: Int) {
      println(om + " " + N)
    }

    def expLauncher(dir: Path, params: mutable.Map[String, Any]) {
      println("launching expriment with params: "+params)
      val (om, omSettings) = Experiments.extractOM(params)

      // run experiment
      exp(om, omSettings, params("N").asInstanceOf[Int])
    }
    
    Experiments.launchExperiments("exp" \ "testexp", expLauncher, allExp)

    Experiments.examineExperiments("exp" \ "testexp")
  }
  
  def dmfDatasetDir: Path = {
    // The first line of ".dmfdatasets" in the working directory names the dataset root. The assert
    // rejects a path that is not a directory.
    val dirStr = Path.apply(".dmfdatasets").lines().apply(0)
    val dirPth = Path.fromString(dirStr)
    assert(dirPth.isDirectory)
    dirPth
  }
  
  def printRealWorldExpOverview() {
    for (expName <- realWorldExpInfo.keys.toList.sorted) {
      val exp = realWorldExpInfo(expName)
      
      val (matrix, target) = MiscIO.loadMatrixWithTarget(exp.fileName)
      
      val numObjects = matrix.numRows
      // Counts the rows whose target value passes the dataset's outlier test.
      val numOutliers = target.filter(exp.outlierDef).length
      
      println("exp: %-30s    dimensionality: %8d    numObject: %8d    numOutliers: %8d    ratio: %6.2f %%".format(expName, matrix.numCols, numObjects, numOutliers, 100.0*numOutliers/numObjects))
    }
  }

}

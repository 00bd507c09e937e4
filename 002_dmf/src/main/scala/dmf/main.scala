/*
 * Prints launch diagnostics for the running JVM and holds a batch routine that scores labelled
 * ARFF datasets with the local outlier factor. The routine splits off each file's label column,
 * derives minPts from the row count, runs the miner and prints the AUC of its scores.
 */
package dmf

import java.lang.management.ManagementFactory
import java.net.InetAddress

import dmf.Helpers._

object main
{
    /**
     * The main function
     * @param args the command line arguments
     */
    def main (args: Array[String])
    {
        // The runtime name is read up to the first '@' and parsed as the PID, so "12345@host"
        // gives 12345; non-numeric text there makes toInt throw.
        val pid = ManagementFactory.getRuntimeMXBean().getName().takeWhile(_!='@').toInt
        println(" *** Launch Info:")
        println("     working directory:      "+System.getProperty("user.dir"))
        println("     arguments:              "+args.mkString("[",", ","]"))
        println("     PID:                    "+pid)
        println("     hostname:               "+InetAddress.getLocalHost().getHostName())
        println("     memory info:             %10d used    %10d free    %10d total    %10d max".format(MemoryHelper.used, MemoryHelper.free, MemoryHelper.total, MemoryHelper.max))
            val file1 = "/home/jdoe/svn/dmf/datasets/synth_holes_01/synth_holes_1000_no1dim.arff"
            val file2 = "/home/jdoe/Desktop/DatasetForPSE/synthetic/synth_01.arff"
    }

    def forPatricia ()
    {
        val files = List(
            "/home/jdoe/Desktop/dimscale/D05.arff",
            "/home/jdoe/Desktop/dimscale/D10.arff",
            "/home/jdoe/Desktop/dimscale/D15.arff",
            "/home/jdoe/Desktop/dimscale/D20.arff",
            "/home/jdoe/Desktop/dimscale/D25.arff",
            "/home/jdoe/Desktop/dimscale/db_C10D35.arff",
            "/home/jdoe/Desktop/dimscale/db_C10D45.arff",
            "/home/jdoe/Desktop/dimscale/db_C10D50.arff",
            "/home/jdoe/Desktop/dimscale/db_C10D55.arff",
            "/home/jdoe/Desktop/dimscale/db_C10D65.arff",
            "/home/jdoe/Desktop/dimscale/db_C10D75.arff",
            "/home/jdoe/Desktop/dimscale/db_C10D85.arff",
            "/home/jdoe/Desktop/dimscale/db_C10D95.arff",
            "/home/jdoe/Desktop/dimscale/db_C10D105.arff"
        )
        for (fn <- files) {
            // load the data
            val reader = new ArffReader(fn)

            // all columns but the last one hold the data, the last one holds the labels
            val matrix = reader.matrix.submatrix(
                (0 until reader.matrix.numRows).toArray,
                (0 until reader.matrix.numCols-1).toArray
            ).clone
            // The last column is copied out as the label vector, row-aligned with the data matrix.
            val target = reader.matrix.colCopy(reader.matrix.numCols-1)
            // Truncates toward zero: 1000 rows give 200, and fewer than 5 rows give 0.
            val minPts = (reader.matrix.numRows*0.2).toInt     // 20%

            val om = dmf.om.LocalOutlierFactor()
            val settings = Settings.createFromMap( scala.collection.immutable.Map[String,Any](
                "LocalOutlierFactor.minPts" -> minPts
            ))

            println("\nRunning on dataset %-50s    MinPts = %5d".format(fn, minPts))
            // run returns a pair; only its first element, the per-row scores, is kept.
            val output = om.run(settings,matrix)._1
            // The labels, the scores, the score direction from highIsBetter and a predicate true
            // for label -1 are passed to calcAuc.
            val auc = calcAuc(target, output, om.highIsBetter, (x:Double)=>x==(-1), false, outputDummy)

            println("AUC = %6.2f".format(auc))
        }
    }
}

package dmf

import java.io.{FileInputStream, FileOutputStream, ObjectInputStream, ObjectOutputStream, OutputStream, PrintStream}

import scala.sys.process.{Process, ProcessBuilder, ProcessLogger}
import scalax.file.Path

//==============================================================================
//==============================================================================
//==============================================================================
/**
 * Output, serialization, evaluation and process helpers
 */
object Helpers {

    /**
     * Creates or truncates the file; the stream flushes on every println, so it
     * need not be closed.
     */
    def outputFile(name: String): PrintStream = new PrintStream(new FileOutputStream(name), true)
    def outputFile(p: Path): PrintStream = outputFile(p.path)

    /** A stream that discards everything */
    def outputDummy(): PrintStream = new PrintStream(new OutputStream { def write(b: Int) {} })

    def outputStdOut(): PrintStream = System.out

    def serializationSaveToFile(filename: String, obj: Any): Unit = {
        val os = new ObjectOutputStream(new FileOutputStream(filename))
        try os.writeObject(obj) finally os.close()
    }

    def serializationLoadFromFile(filename: String): Any = {
        val is = new ObjectInputStream(new FileInputStream(filename))
        try is.readObject() finally is.close()
    }

    /**
     * ROC AUC in percent of ranking the objects by score (descending if
     * highIsBetter) against isOutlier(target). Tied scores count half.
     * Prints the AUC to out, and the ROC points too if printRoc.
     */
    def calcAuc(target: Array[Double], scores: Array[Double], highIsBetter: Boolean,
                isOutlier: Double => Boolean, printRoc: Boolean = false, out: PrintStream = System.out): Double = {
        val auc = rocArea(target, scores, highIsBetter, isOutlier, Array.fill(target.length)(1.0), printRoc, out)
        out.println("AUC = %6.2f".format(auc))
        auc
    }

    /**
     * As calcAuc, but each pair (positive p, negative n) counts with weight
     * weights(p) * weights(n).
     */
    def calcAucWeighted(target: Array[Double], scores: Array[Double], highIsBetter: Boolean,
                        isPositive: Double => Boolean, weights: Array[Double]): Double =
        rocArea(target, scores, highIsBetter, isPositive, weights, false, System.out)

    private def rocArea(target: Array[Double], scores: Array[Double], highIsBetter: Boolean,
                        isPositive: Double => Boolean, weights: Array[Double],
                        printRoc: Boolean, out: PrintStream): Double = {
        val sign = if (highIsBetter) -1.0 else 1.0
        // groups of equal score, best first
        val groups = target.indices.groupBy(scores(_)).toSeq.sortBy(g => sign * g._1).map(_._2)
        val totalPos = target.indices.filter(i => isPositive(target(i))).map(weights(_)).sum
        val totalNeg = target.indices.filterNot(i => isPositive(target(i))).map(weights(_)).sum
        var pos = 0.0
        var neg = 0.0
        var area = 0.0
        for (g <- groups) {
            val (gPos, gNeg) = g.partition(i => isPositive(target(i)))
            val wPos = gPos.map(weights(_)).sum
            val wNeg = gNeg.map(weights(_)).sum
            area += wNeg * (pos + wPos / 2)
            pos += wPos
            neg += wNeg
            if (printRoc)
                out.println("ROC %8.5f %8.5f".format(neg / totalNeg, pos / totalPos))
        }
        100.0 * area / (totalPos * totalNeg)
    }

    def runProgram(cmd: String, verbose: Boolean): Int = runProcess(Process(cmd), verbose)

    def runProgramThroughBash(cmd: String, verbose: Boolean): Int = runProcess(Process(Seq("bash", "-c", cmd)), verbose)

    /** Waits for the process and returns its exit code; echoes its output if verbose */
    private def runProcess(p: ProcessBuilder, verbose: Boolean): Int =
        p ! ProcessLogger(line => if (verbose) println(line), line => if (verbose) System.err.println(line))

    object Random {
        /** Draws index i with probability prob(i); prob sums to 1 */
        def nextIntWeighted(prob: Array[Double]): Int = {
            val u = scala.util.Random.nextDouble
            var sum = 0.0
            prob.indexWhere { p => sum += p; u < sum } match {
                case -1 => prob.lastIndexWhere(_ > 0)
                case i => i
            }
        }
    }
}

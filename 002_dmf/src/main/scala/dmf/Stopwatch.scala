/*
 * Wall-clock timer that keeps each start-to-stop span in milliseconds and reports the runs in
 * seconds as mean, sample deviation, min and max. Each stop measures from the latest start, so
 * stopping twice without a new start counts the old start again; reset clears the spans but not
 * the start time.
 */
package dmf

import Implicits._
import scala.collection.mutable.{ListBuffer}

//=============================================================================
//=============================================================================
//=============================================================================
class Stopwatch {
    private var startTime    = 0L
    /**
     * One span in milliseconds per stop call, in call order.
     */
    val all = new ListBuffer[Long]()

    //---------------------------------------------------------------------------
    // Start measuring
    //---------------------------------------------------------------------------
    def start(): Unit = { startTime = System.currentTimeMillis}

    //---------------------------------------------------------------------------
    // Stop measuring
    //---------------------------------------------------------------------------
    def stop(): Unit = {
        val stopTime = System.currentTimeMillis
        all += (stopTime - startTime)
    }

    //---------------------------------------------------------------------------
    // Returns a string with statistical aggregate of time
    //---------------------------------------------------------------------------
    def stats: String = {
        // E.g. 1500 ms becomes 1.5 s; min throws on an empty buffer, so stats needs at least one
        // stop, and one run gives NaN sdev because variance divides by n minus 1.
        val secs = all.map { _ / 1000.0 }
        val mini = secs.min
        val maxi = secs.max
        val mean = secs.mean
        val sdev = secs.sdev

        "mean = %10.3f    sdev = %10.3f    min = %10.3f    max = %10.3f    [%d runs]".format(mean, sdev, mini, maxi, secs.length)
    }

    //---------------------------------------------------------------------------
    // Returns a string with statistical aggregate of time normalized per instance
    //---------------------------------------------------------------------------
    def statsPerExecution(execs: Int): String = {
        // E.g. 3000 ms over 4 executions gives 0.75 s each; execs of zero gives infinity.
        val secs = all.map { _ / 1000.0 / execs }
        val mini = secs.min
        val maxi = secs.max
        val mean = secs.mean
        val sdev = secs.sdev

        "mean = %10.3f    sdev = %10.3f    min = %10.3f    max = %10.3f    [%d runs]".format(mean, sdev, mini, maxi, secs.length)
    }

    //---------------------------------------------------------------------------
    // Reset the stopwatch
    //---------------------------------------------------------------------------
    def reset(): Unit = { all.clear() }

    //---------------------------------------------------------------------------
    // Total measured time in seconds
    //---------------------------------------------------------------------------
    def getTotalTimeInSec: Double = all.sum / 1000.0
}

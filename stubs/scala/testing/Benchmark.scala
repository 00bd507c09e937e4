/*
 * Stand-in for scala.testing.Benchmark, which Scala 2.11 no longer has.
 * Only what tmp/MatrixBenchmark.scala uses: run() is timed once per call of runBenchmark.
 */
package scala.testing

trait Benchmark {

    def run()

    /** Runs the benchmark noTimes times and returns each run's time in milliseconds. */
    def runBenchmark(noTimes: Int): List[Long] =
        (for (i <- 1 to noTimes) yield {
            val start = System.currentTimeMillis
            run()
            System.currentTimeMillis - start
        }).toList
}

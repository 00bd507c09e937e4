/*
 * Compares ways of wrapping a rows-by-cols grid of numbers behind apply and update. The wrappers
 * differ in element type, in generic versus @specialized type parameters, in whether the
 * ClassManifest is implicit or passed in, in using an abstract type member, and in nested versus
 * flat storage. MatrixBenchmark.run builds one scala.testing.Benchmark per wrapper, and each one
 * fills a fresh matrix and then does a million random read-read-read-write steps. Each benchmark
 * runs totalBenchmarks times, and PrintBenchmarkStats.print reports its list of millisecond
 * timings. Benchmarks execute in the order of the print calls, not the order they are defined.
 */
package tmp

import scala.reflect.ClassManifest
import scala.testing.Benchmark
import scala.util.Random

/**
 * The ClassManifest context bound lets Array.tabulate build an Array[T] for an erased T. Because T
 * is not specialized, primitive elements are boxed on every apply and update.
 */
class MatrixGen[T: ClassManifest](rows: Int, cols: Int, fill: (Int, Int) => T) {
  /**
   * The result is an outer array of rows inner arrays, each cols long, with fill(i, j) called once
   * per cell; for example rows=2 and cols=3 gives two arrays of three. Indexing outside these
   * bounds throws ArrayIndexOutOfBoundsException.
   */
  val data = Array.tabulate[T](rows, cols)(fill)
  def apply(i: Int, j: Int): T = data(i)(j)
  def update(i: Int, j: Int, x: T) { data(i)(j) = x }
}

class MatrixGenSpec[@specialized(Double, Int) T: ClassManifest](rows: Int, cols: Int, fill: (Int, Int) => T) {
  val data = Array.tabulate[T](rows, cols)(fill)
  def apply(i: Int, j: Int): T = data(i)(j)
  def update(i: Int, j: Int, x: T) { data(i)(j) = x }
}

/**
 * Same as MatrixGenSpec, but the manifest is an explicit constructor argument and is handed to
 * tabulate's implicit parameter list by hand. Callers must pass one matching T, as benchmark1b
 * does with classManifest[Double].
 */
class MatrixGenSpecWithoutManifest[@specialized(Double, Int) T](rows: Int, cols: Int, fill: (Int, Int) => T, mf: ClassManifest[T]) {
val data = Array.tabulate[T](rows, cols)(fill)(mf)
  def apply(i: Int, j: Int): T = data(i)(j)
  def update(i: Int, j: Int, x: T) { data(i)(j) = x }
}

/**
 * Fixing T to Double by subclassing lets the constructor be called with no type argument.
 */
class MatrixGenSpecDouble(rows: Int, cols: Int, fill: (Int, Int) => Double) extends MatrixGenSpec[Double](rows, cols, fill)

trait OtherMatrixGenSpec[@specialized T] {
  /**
   * A class mixing this in must define data before apply or update run, because both read it
   * directly.
   */
  val data: Array[Array[T]]
  def apply(i: Int, j: Int): T = data(i)(j)
  def update(i: Int, j: Int, x: T) { data(i)(j) = x }
}

class OtherMatrixGenSpecDouble(rows: Int, cols: Int, fill: (Int, Int) => Double) extends OtherMatrixGenSpec[Double] {
  val data = Array.tabulate[Double](rows, cols)(fill)
}

class MyMatrixDouble(rows: Int, cols: Int, fill: (Int, Int) => Double) {
  val data = Array.tabulate[Double](rows, cols)(fill)
  def apply(i: Int, j: Int): Double = data(i)(j)
  def update(i: Int, j: Int, x: Double) { data(i)(j) = x }
}

// stored row by row in a single flat array
class MyMatrixDouble2(rows: Int, cols: Int, fill: (Int, Int) => Double) {
  /**
   * Cell (i, j) lives at flat index i*cols+j, and tabulate recovers the pair with i/cols and
   * i%cols. With cols=1000, index 2503 becomes row 2, column 503. rows*cols is an Int product, and
   * 10000*1000 = 10,000,000 fits.
   */
  val data = Array.tabulate[Double](rows * cols)((i: Int) => fill(i / cols, i % cols))
  /**
   * Only the combined index is bounds-checked, so a column of cols or more reads from the
   * following row unless the total reaches rows*cols.
   */
  def apply(i: Int, j: Int): Double = data(i * cols + j)
  def update(i: Int, j: Int, x: Double) { data(i * cols + j) = x }
}

class MyMatrixFloat(rows: Int, cols: Int, fill: (Int, Int) => Float) {
  val data = Array.tabulate[Float](rows, cols)(fill)
  def apply(i: Int, j: Int): Float = data(i)(j)
  def update(i: Int, j: Int, x: Float) { data(i)(j) = x }
}

class MyMatrixInt(rows: Int, cols: Int, fill: (Int, Int) => Int) {
  val data = Array.tabulate[Int](rows, cols)(fill)
  def apply(i: Int, j: Int): Int = data(i)(j)
  def update(i: Int, j: Int, x: Int) { data(i)(j) = x }
}

/**
 * The element type is an abstract type member rather than a type parameter, and each subclass
 * binds it.
 */
trait MatrixAbstractType {
  type T
  def apply(i: Int, j: Int): T
  def update(i: Int, j: Int, x: T)
}

class MatrixAbstractTypeDouble(rows: Int, cols: Int, fill: (Int, Int) => Double) extends MatrixAbstractType {
  /**
   * Binding T to Double makes apply and update take and return a primitive Double.
   */
  type T = Double
  val data = Array.tabulate[Double](rows, cols)(fill)
  def apply(i: Int, j: Int): T = data(i)(j)
  def update(i: Int, j: Int, x: T) { data(i)(j) = x }
}

object PrintBenchmarkStats {
  /**
   * Timings are taken as milliseconds and divided by 1000 for seconds. For example, List(1200,
   * 1500, 1800) prints min 1.200, mean 1.500, max 1.800 and total 4.500. An empty list throws at
   * min.
   */
  def print(name: String, timings: List[Long]) {
    println("Benchmark: " + name)
    val total = timings.sum.toDouble / 1000
    println("    min time:   %10.3f sec".format(timings.min.toDouble / 1000))
    println("    mean time:  %10.3f sec".format(total / timings.length))
    println("    max time:   %10.3f sec".format(timings.max.toDouble / 1000))
    println("    total time: %10.3f sec".format(total))
  }
}

/**
 * run does no matrix work: it prints a line and sleeps 5000 ms, so each timing is roughly five
 * seconds.
 */
class BenchmarkMatrix extends Benchmark {
  def run() {
		println("benchmark!!!")
		Thread.sleep(5000)
  }
}

object MatrixBenchmark {
  def run() {
    // Integer.MAX_VALUE prints as 2147483647.
    println("Benchmark " + Integer.MAX_VALUE)

    // Each benchmark's runBenchmark call returns this many timings.
    val totalBenchmarks = 5

    val rows = 10000
    val cols = 1000
    // Each iteration does three reads and one write, for four million accesses and eight million
    // Random.nextInt calls per run.
    val randAccess = 1000000

    // The matrix is created inside run, so allocating and filling its 10,000,000 cells is timed on
    // every repetition.
    val benchmark1 = new Benchmark {
      def run() {
        // The lambda's literal 0 becomes 0.0 because the expected fill type returns Double.
        val m = new MatrixGen[Double](rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          // The inner bound is the literal 1000 rather than cols, so it covers every column only
          // while cols stays 1000.
          for (j <- 0 until 1000) {
            m(i, j) = 1.0
          }
        }
        for (j <- 0 until randAccess) {
          // Random.nextInt(n) returns a value in [0, n), so these indices always stay in range.
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          // The sum goes to a fourth random cell, so cell values grow above 1.0 as the loop goes
          // on.
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark1b = new Benchmark {
      def run() {
        // classManifest[Double] fetches the implicit manifest so it can be passed explicitly.
        val m = new MatrixGenSpecWithoutManifest[Double](rows, cols, (i: Int, j: Int) => 0, classManifest[Double])
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1.0
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark2 = new Benchmark {
      def run() {
        // This is the unspecialized generic wrapper with Int, paired with benchmark1's Double
        // case.
        val m = new MatrixGen[Int](rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark3 = new Benchmark {
      def run() {
        val m = new MyMatrixDouble(rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            // The literal 1 widens to 1.0 because update takes a Double.
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark3b = new Benchmark {
      def run() {
        // This uses the flat single-array layout, so each access does one array lookup instead of
        // two.
        val m = new MyMatrixDouble2(rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark4 = new Benchmark {
      def run() {
        // With Float elements, the fill's 0 and the literal 1 both widen to Float.
        val m = new MyMatrixFloat(rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark5 = new Benchmark {
      def run() {
        // The Int matrix is written without generics, giving the baseline for MatrixGen[Int] and
        // MatrixGenSpec[Int].
        val m = new MyMatrixInt(rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark6 = new Benchmark {
      def run() {
        // Access goes through the abstract type member, which here is bound to Double.
        val m = new MatrixAbstractTypeDouble(rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark7 = new Benchmark {
      def run() {
        // This uses the specialized generic class at Double with the manifest supplied implicitly.
        val m = new MatrixGenSpec[Double](rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark8 = new Benchmark {
      def run() {
        // This uses the specialized generic class at Int, the second of its two specialized types.
        val m = new MatrixGenSpec[Int](rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark9 = new Benchmark {
      def run() {
        // This uses the subclass that fixes T to Double, with no type argument at the call site.
        val m = new MatrixGenSpecDouble(rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }
    val benchmark10 = new Benchmark {
      def run() {
        // Storage comes from the subclass, while access goes through the specialized trait's
        // methods.
        val m = new OtherMatrixGenSpecDouble(rows, cols, (i: Int, j: Int) => 0)
        for (i <- 0 until rows) {
          for (j <- 0 until 1000) {
            m(i, j) = 1
          }
        }
        for (j <- 0 until randAccess) {
          val x1 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x2 = m(Random.nextInt(rows), Random.nextInt(cols))
          val x3 = m(Random.nextInt(rows), Random.nextInt(cols))
          m(Random.nextInt(rows), Random.nextInt(cols)) = x1 + x2 + x3
        }
      }
    }

    // The benchmarks actually run here, one after another. Each returns totalBenchmarks timings
    // that are printed before the next one starts.
    PrintBenchmarkStats.print("MatrixGen[Double]", benchmark1.runBenchmark(totalBenchmarks))
    PrintBenchmarkStats.print("MatrixGenWithoutManifest[Double]", benchmark1b.runBenchmark(totalBenchmarks))
    PrintBenchmarkStats.print("MatrixGen[Int]", benchmark2.runBenchmark(totalBenchmarks))
    PrintBenchmarkStats.print("Double Matrix", benchmark3.runBenchmark(totalBenchmarks))
    PrintBenchmarkStats.print("Float Matrix", benchmark4.runBenchmark(totalBenchmarks))
    PrintBenchmarkStats.print("Int Matrix", benchmark5.runBenchmark(totalBenchmarks))
    // benchmark3b runs here, after Int Matrix, even though it is defined before benchmark4.
    PrintBenchmarkStats.print("Double Matrix (alternative)", benchmark3b.runBenchmark(totalBenchmarks))
    PrintBenchmarkStats.print("MatrixAbstractTypeDouble", benchmark6.runBenchmark(totalBenchmarks))
    PrintBenchmarkStats.print("MatrixGenSpec[Double]", benchmark7.runBenchmark(totalBenchmarks))
    PrintBenchmarkStats.print("MatrixGenSpec[Int]", benchmark8.runBenchmark(totalBenchmarks))
    PrintBenchmarkStats.print("MatrixGenSpecDouble", benchmark9.runBenchmark(totalBenchmarks))
    // This label repeats the one above, but the report is for OtherMatrixGenSpecDouble.
    PrintBenchmarkStats.print("MatrixGenSpecDouble", benchmark10.runBenchmark(totalBenchmarks))
  }
}

/*
 * Builds double and int matrices, zero-filled, from a (row, column) initializer, or from a
 * rectangular nested list, and joins same-height double matrices side by side. Every matrix built
 * here comes from BasicDoubleMatrix or BasicIntMatrix given an init function.
 */
package dmf

object Matrix {

    def createDoubleMatrix(rows: Int, cols: Int): DoubleMatrix = {
        return new BasicDoubleMatrix(rows, cols, (_, _) => 0.0)
    }

    def createDoubleMatrix(rows: Int, cols: Int, initFunc: (Int, Int) => Double): DoubleMatrix = {
        return new BasicDoubleMatrix(rows, cols, initFunc)
    }

    def createDoubleMatrix(list: List[List[Double]]): DoubleMatrix = {
        // An empty list fails here, before max on an empty list could throw.
        assert(list.length > 0)
        // Rows must have equal length: List(List(1,2), List(3)) fails, since max 2 differs from
        // min 1.
        assert(list.map(_.length).max == list.map(_.length).min)
        val rows = list.length
        val cols = list.map(_.length).max
        return new BasicDoubleMatrix(rows, cols, (i, j) => list(i)(j))
    }

    def joinDoubleMatrices(matrices: Seq[DoubleMatrix]): DoubleMatrix = {
        // An empty sequence gives a set of size 0, so it fails too.
        assert(matrices.map(_.numRows()).toSet.size == 1)
        val size = matrices.map(_.numRows()).head
        // each column of the joined matrix maps to its source matrix and column index
        val matrixMap = matrices.flatMap(m => (0 until m.numCols()).map(i => (m, i)))
        // Joining a 3x2 and a 3x1 matrix gives 3x3, and column 2 reads the second matrix's column
        // 0.
        return Matrix.createDoubleMatrix(size, matrixMap.length, (i, j) => {
            val (m, mInd) = matrixMap(j)
            m(i, mInd)
        })
    }

    def createIntMatrix(rows: Int, cols: Int): IntMatrix = {
        return new BasicIntMatrix(rows, cols, (_, _) => 0)
    }

    def createIntMatrix(rows: Int, cols: Int, initFunc: (Int, Int) => Int): IntMatrix = {
        return new BasicIntMatrix(rows, cols, initFunc)
    }

    def createIntMatrix(list: List[List[Int]]): IntMatrix = {
        assert(list.length > 0)
        // Same rectangular check as the double version.
        assert(list.map(_.length).max == list.map(_.length).min)
        val rows = list.length
        val cols = list.map(_.length).max
        return new BasicIntMatrix(rows, cols, (i, j) => list(i)(j))
    }
}

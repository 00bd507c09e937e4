package dmf

//==============================================================================
//==============================================================================
//==============================================================================
object MiscIO {
    /**
     * @return the matrix of all attributes but the last, and the last as target
     */
    def loadMatrixWithTarget(fileName: String): (DoubleMatrix, Array[Double]) = {
        val all = new ArffReader(fileName).matrix
        (all.submatrix(all.rowRange.toArray, all.colRange.init.toArray), all.colCopy(all.numCols - 1))
    }
}

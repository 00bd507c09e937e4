package i9.data.core;

import weka.core.Utils;

/**
 * Matrix with some extra functions for i9 library
 */
public class Matrix extends Jama.Matrix {

	private static final long serialVersionUID = 7899298654465996455L;

	/**
	 * the array of Jama.Matrix holding the elements
	 */
	protected final double[][] A;

	/**
	 * See {@link Jama.Matrix#Matrix(int, int)}
	 */
	public Matrix(int numRows, int numCols) {
		super(numRows, numCols);
		A = getArray();
	}

	/**
	 * Square matrix of zeros
	 */
	public Matrix(int dimension) {
		this(dimension, dimension);
	}

	/**
	 * Copy constructor
	 */
	public Matrix(Matrix m) {
		super(m.getArrayCopy());
		A = getArray();
	}

	public Matrix(int numRows, int numCols, double d) {
		super(numRows, numCols, d);
		A = getArray();
	}

	public Matrix(Jama.Matrix m) {
		super(m.getArrayCopy());
		A = getArray();
	}

	public Matrix(weka.core.Matrix m) {
		super(m.numRows(), m.numColumns());
		A = getArray();

		// Copies element by element; the column bound is getNumDimensions(), the column count.
		for (int iRow = 0; iRow < getRowDimension(); iRow++) {
			for (int iCol = 0; iCol < getNumDimensions(); iCol++) {
				set(iRow, iCol, m.getElement(iRow, iCol));
			}
		}
	}

	protected Matrix newMatrix(int m, int n) {
		return new Matrix(m, n);
	}

	public Matrix copy() {
		return new Matrix(this);
	}

	/**
	 * @return number of columns
	 */
	public int getNumDimensions() {
		return this.getColumnDimension();
	}

	/**
	 * more efficient getValue() for double arrays
	 */
	public double getElement(int rowIndex, int columnIndex) {
		return A[rowIndex][columnIndex];
	}

	/**
	 * more efficient setValue() for double arrays
	 */
	public void setElement(int rowIndex, int columnIndex, double value) {
		A[rowIndex][columnIndex] = value;
	}

	/**
	 * more efficient addValue() for double arrays
	 */
	public void addElement(int rowIndex, int columnIndex, double value) {
		A[rowIndex][columnIndex] += value;
	}

	/**
	 * more efficient multElement() for double arrays
	 */
	public void multElement(int rowIndex, int columnIndex, double value) {
		A[rowIndex][columnIndex] *= value;
	}

	/**
	 * @return v = M*v
	 * @throws Exception if the dimensions do not match
	 */
	public Vector multiply(Vector v) throws Exception {
		// v must have one entry per column; the result has one entry per row, each summing row
		// times v.
		if (v.getNumDimensions() != this.getNumDimensions()) {
			throw new Exception("[Matrix::multiply] Wrong dimensions");
		}

		final int rowDimension = getRowDimension();
		final int colDimension = getColumnDimension();

		Vector result = new Vector(this.getRowDimension());

		for (int i = 0; i < rowDimension; i++) {
			for (int j = 0; j < colDimension; j++) {
				result.addValue(i, get(i, j) * v.getElement(j));
			}
		}

		return result;
	}

	/**
	 * @return v = M*v
	 */
	public Vector rightmultiply(Vector v) {
		// Same product as multiply(Vector), but a mismatch throws an unchecked exception.
		if (v.getNumDimensions() != this.getColumnDimension()) {
			throw new UnsupportedOperationException(
					"Matrix:rightmultiply failed: Dimension mismatch");
		}

		Vector result = new Vector(this.getRowDimension());

		final int rowDimension = getRowDimension();
		final int colDimension = getColumnDimension();

		for (int i = 0; i < rowDimension; i++) {
			for (int j = 0; j < colDimension; j++) {
				result.addValue(i, getElement(i, j) * v.getElement(j));
			}
		}

		return result;
	}

	/**
	 * Like {@link Jama.Matrix#times} but returns i9.Matrix
	 */
	public Matrix multiply(Matrix B) {
		return new Matrix(super.times(B));
	}

	/**
	 * inverse as i9 Matrix
	 */
	public Matrix calcInverseMatrix() throws Exception {
		return new Matrix(inverse());
	}

	/**
	 * calculation of upper triangular matrix like gauss elimination, can take a long time
	 * @return upper triangular matrix
	 */
	public Matrix calcUpperTriangular() throws Exception {
		// Only square matrices; this matrix is left unchanged and the work is done on a copy.
		if (getRowDimension() != getColumnDimension()) {
			throw new Exception(
					"[Matrix::upperTriangular] Only implemented for quadratic matrices");
		} else {

			Matrix result = new Matrix(this);
			int numDimensions = getNumDimensions();

			// for every dimension
			for (int i = 0; i < numDimensions; i++) {
				// reduce all following rows
				if (result.get(i, i) == 0) {
					for (int k = i + 1; k < numDimensions; k++) {
						if (result.get(k, i) != 0) {
							for (int j = 0; j < numDimensions; j++) {
								result.addElement(i, j, result.get(k, j));
							}
							break;
						}
					}
					if (result.get(i, i) == 0) {
						continue;
					}
				}
				for (int add = i + 1; add < numDimensions; add++) {
					// -1 * value of add-element in dimension of i-row divided
					// by value of element in i-column
					double addWith = -1 * result.get(add, i)
							/ result.get(i, i);
					for (int j = 0; j < numDimensions; j++) {
						result.addElement(add, j, addWith * result.get(i, j));
					}
				}
			}
			return result;
		}
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {

		// get maximum number of signs in front of comma
		double maxval = 0;
		boolean fractional = false;
		for (int i = 0; i < A.length; i++) {
			for (int j = 0; j < A[i].length; j++) {
				double current = A[i][j];
				if (current < 0.0) {
					// Negative values count ten times their size, adding one digit of width for
					// the minus sign: -5 is counted as 50.
					current *= -10;
				}
				if (current > maxval) {
					maxval = current;
				}
				double fract = Math.abs(A[i][j] - Math.rint(A[i][j]));
				// A value such as 2.3 gives fract 0.3 and log10 about -0.52, which is at least -2,
				// so two decimals are printed; parts below 0.01 are ignored.
				if (!fractional && ((Math.log(fract) / Math.log(10)) >= -2)) {
					fractional = true;
				}
			}
		}
		// Width is the integer part of log10(maxval) plus 4 with decimals or 1 without: maxval 50
		// with decimals gives 1.70+4, so 5.
		int width = (int) (Math.log(maxval) / Math.log(10)
				+ (fractional ? 4 : 1));

		// create string
		StringBuffer text = new StringBuffer();

		// print current state of matrix
		for (int i = 0; i < A.length; i++) {
			for (int j = 0; j < A[i].length; j++) {
				text.append(" ").append(
						Utils.doubleToString(A[i][j], width, fractional ? 2
								: 0));
			}
			text.append("\n");
		}

		return text.toString();
	}

}

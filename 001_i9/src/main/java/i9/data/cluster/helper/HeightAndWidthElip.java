package i9.data.cluster.helper;

/**
 * Static class for covariance helper matrix 
 *
 */
public class HeightAndWidthElip {
	
	/** helper matrix with two rows (height and width) */
	public static double[][] HighWidth;

	/**
	 * init helper matrix with two rows
	 * @param var number of columns
	 */
	public static void initial(int var) {
		// Must run before getEntry or setEntry; the matrix is static and shared, and a new call
		// discards all stored values.
		HighWidth = new double[2][var];
	}

	/**
	 * get entry of helper matrix
	 * @param i row index
	 * @param j column index
	 * @return entry at (i,j)
	 */
	public static double getEntry(int i, int j) {
		return HighWidth[i][j];
	}

	/**
	 * set entry to given value
	 * @param i row index
	 * @param j column index
	 * @param v value to be set
	 */
	public static void setEntry(int i, int j, double v) {
		HighWidth[i][j] = v;
	}
}

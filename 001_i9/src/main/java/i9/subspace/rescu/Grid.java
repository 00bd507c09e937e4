package i9.subspace.rescu;

/**
 * equal-width grid over the values 0..maxValue, the same cells in every dimension
 */
public class Grid {

	private int m_gridSize;
	private int m_maxValue;

	/**
	 * @param gridSize number of cells per dimension
	 * @param dimensions number of dimensions of the data the grid is made for; every dimension has
	 *            the same cells
	 * @param maxValue the largest value
	 */
	public Grid(int gridSize, int dimensions, int maxValue) {
		m_gridSize = gridSize;
		m_maxValue = maxValue;
	}

	/**
	 * @return the cell of a value, values outside 0..maxValue in the first or last cell
	 */
	public int getCell(double value) {
		int cell = (m_maxValue > 0) ? (int) Math.floor(value * m_gridSize / m_maxValue) : 0;
		return Math.max(0, Math.min(m_gridSize - 1, cell));
	}

	/**
	 * @return the largest value, the extent of the grid
	 */
	public int getMaxValue() {
		return m_maxValue;
	}
}

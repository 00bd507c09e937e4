package i9.subspace.hdsc;

import i9.data.core.DBStorage;
import i9.data.core.Instance;

/**
 * One-dimensional grids: each continuous dimension is cut into gridSize cells of equal width
 * between its smallest and largest value, each cell widened on both sides by overlapSize percent
 * of its width, so that a value near a border lies in two cells. Categorical dimensions keep
 * their values as cells.
 */
public class Grid_1D {

	private int m_gridSize;
	private int m_overlapSize;
	private int m_continuousDim;
	private double[] m_min;
	private double[] m_width;

	public Grid_1D(int gridSize, int overlapSize, int dimensions, int continuousDim) {
		m_gridSize = gridSize;
		m_overlapSize = overlapSize;
		m_continuousDim = continuousDim;
		m_min = new double[dimensions];
		m_width = new double[dimensions];
	}

	/**
	 * builds the grid of dimension dim from the values of db
	 */
	public void setGrid(DBStorage db, int dim) {
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (Instance inst : db) {
			min = Math.min(min, inst.value(dim));
			max = Math.max(max, inst.value(dim));
		}
		m_min[dim] = min;
		m_width[dim] = (max - min) / m_gridSize;
	}

	/**
	 * @return the cells of dimension dim that hold value: one or two cell numbers in a continuous
	 *         dimension, the value itself in a categorical one
	 */
	public double[] getCells(int dim, double value) {
		if (dim >= m_continuousDim)
			return new double[] { value };
		if (m_width[dim] == 0)
			return new double[] { 0 };
		double pos = (value - m_min[dim]) / m_width[dim];
		int cell = Math.min((int) pos, m_gridSize - 1);
		double overlap = m_overlapSize / 100.0;
		if (cell > 0 && pos - cell < overlap)
			return new double[] { cell - 1, cell };
		if (cell < m_gridSize - 1 && cell + 1 - pos < overlap)
			return new double[] { cell, cell + 1 };
		return new double[] { cell };
	}
}

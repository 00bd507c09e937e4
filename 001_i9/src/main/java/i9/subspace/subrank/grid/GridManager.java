package i9.subspace.subrank.grid;

import i9.data.core.DBStorage;
import i9.subspace.subrank.tools.ItemConverter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Equal-width grid over all dimensions: a value v lies in cell floor(v / cellSize), so the data
 * must not be negative. An object is a border object in a dimension if it lies within borderWidth
 * of the upper edge of its cell.
 */
public class GridManager {

	/**
	 * largest cell index over all dimensions set so far
	 */
	public static int s_maxGridsPerDimension;

	/**
	 * largest cell index per dimension
	 */
	public int[] widths;

	private int m_cellSize;
	private int m_borderWidth;

	public GridManager(int cellSize, int borderWidth, int dimensions) {
		m_cellSize = cellSize;
		m_borderWidth = borderWidth;
		widths = new int[dimensions];
		// every SubRank builds a new grid and adds one cell to it
		s_maxGridsPerDimension = 0;
	}

	/**
	 * computes the grid of dimension dim
	 */
	public void setGrid(DBStorage data, int dim) {
		int max = 0;
		for (int i = 0; i < data.getSize(); i++)
			max = Math.max(max, cell(data.readInstance(i).getFeatureArray()[dim]));
		widths[dim] = max;
		s_maxGridsPerDimension = Math.max(s_maxGridsPerDimension, max);
	}

	private int cell(double v) {
		return (int) Math.floor(v / m_cellSize);
	}

	/**
	 * @return one itemset per object, in storage order, with one item per dimension in ascending
	 *         dimension order
	 */
	public Iterator<ArrayList<Integer>> getDiscretisedIterator(final DBStorage data) {
		return new Iterator<ArrayList<Integer>>() {
			private int m_next = 0;

			public boolean hasNext() {
				return m_next < data.getSize();
			}

			public ArrayList<Integer> next() {
				double[] values = data.readInstance(m_next++).getFeatureArray();
				ArrayList<Integer> itemset = new ArrayList<Integer>(widths.length);
				for (int d = 0; d < widths.length; d++) {
					int cell = cell(values[d]);
					boolean border = values[d] - cell * m_cellSize >= m_cellSize - m_borderWidth;
					itemset.add(ItemConverter.convert(border, d, cell));
				}
				return itemset;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}

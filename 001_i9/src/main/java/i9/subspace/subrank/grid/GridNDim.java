package i9.subspace.subrank.grid;

import i9.subspace.subrank.fptree.FPTree;
import i9.subspace.subrank.tools.ItemConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The cells of a grid over some dimensions, each cell an FP-tree of its objects.
 */
public class GridNDim {

	private FPTree[] m_cells;
	private int m_min = 0;

	/**
	 * wraps cell trees indexed by coordToIndex
	 */
	public GridNDim(int[] widths, FPTree[] cellTrees, LinkedList<Integer> dims) {
		m_cells = cellTrees;
	}

	/**
	 * splits parentCell along dim into widths[dim] cells
	 */
	public GridNDim(int[] widths, FPTree parentCell, int dim) {
		m_cells = new FPTree[widths[dim]];
		for (int iv = 0; iv < widths[dim]; iv++)
			m_cells[iv] = parentCell.fpgrowth_fast(ItemConverter.convert(false, dim, iv));
	}

	/**
	 * @return the cells holding more than min objects
	 */
	public Iterator<FPTree> getPopulatedRegions(int min) {
		m_min = min;
		List<FPTree> populated = new ArrayList<FPTree>();
		for (FPTree cell : m_cells)
			if (cell != null && cell.m_root.m_count > min)
				populated.add(cell);
		return populated.iterator();
	}

	/**
	 * @return the cells holding no more than the min of the last getPopulatedRegions call
	 */
	public LinkedList<FPTree> getSparseRegions() {
		LinkedList<FPTree> sparse = new LinkedList<FPTree>();
		for (FPTree cell : m_cells)
			if (cell != null && cell.m_root.m_count <= m_min)
				sparse.add(cell);
		return sparse;
	}

	/**
	 * @return the mixed-radix index sum(coord[i] * prod_{j&lt;i} widths[j])
	 */
	public static int coordToIndex(List<Integer> coord, int[] widths) {
		int index = 0;
		int factor = 1;
		for (int i = 0; i < coord.size(); i++) {
			index += coord.get(i) * factor;
			factor *= widths[i];
		}
		return index;
	}
}

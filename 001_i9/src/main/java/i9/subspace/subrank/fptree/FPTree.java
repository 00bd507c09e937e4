package i9.subspace.subrank.fptree;

import i9.subspace.subrank.tools.ItemConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * FP-tree over the grid items of objects, each itemset in ascending dimension order. A
 * conditional tree holds the objects of one cell of the items it is conditioned on (its suffix),
 * with their items in lower dimensions.
 */
public class FPTree {

	public FPNode m_root = new FPNode(-1, null);

	/**
	 * items this tree is conditioned on, in conditioning order
	 */
	public List<Integer> m_suffix = new ArrayList<Integer>();

	/**
	 * per suffix position: whether an object of this tree may be a border object there
	 */
	private List<Boolean> m_borders = new ArrayList<Boolean>();

	/**
	 * nodes per item, border flag cleared
	 */
	private HashMap<Integer, List<FPNode>> m_header = new HashMap<Integer, List<FPNode>>();

	/**
	 * adds the path of itemset, with count and the ids of its objects
	 */
	public void insert(ArrayList<Integer> itemset, int count, int[] objectIDs) {
		Integer[] ids = new Integer[objectIDs.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = objectIDs[i];
		insert(itemset, count, Arrays.asList(ids));
	}

	private void insert(List<Integer> itemset, int count, List<Integer> objectIDs) {
		FPNode node = m_root;
		node.add(count, objectIDs);
		for (int item : itemset) {
			FPNode child = node.child(item);
			if (child.m_count == 0) {
				int key = key(item);
				List<FPNode> nodes = m_header.get(key);
				if (nodes == null)
					m_header.put(key, nodes = new ArrayList<FPNode>());
				nodes.add(child);
			}
			child.add(count, objectIDs);
			node = child;
		}
	}

	private static int key(int item) {
		return ItemConverter.convert(false, ItemConverter.getDimension(item), ItemConverter.getPosition(item));
	}

	/**
	 * @return the conditional tree of the objects whose item in item's dimension has item's
	 *         interval (border flag ignored), holding their items of the dimensions before it; empty,
	 *         never null, if there are none
	 */
	public FPTree fpgrowth_fast(int item) {
		FPTree tree = new FPTree();
		tree.m_suffix.addAll(m_suffix);
		tree.m_suffix.add(item);
		boolean border = false;
		List<FPNode> nodes = m_header.get(key(item));
		if (nodes != null) {
			for (FPNode node : nodes) {
				LinkedList<Integer> prefix = new LinkedList<Integer>();
				for (FPNode p = node.m_parent; p != m_root; p = p.m_parent)
					prefix.addFirst(p.m_item);
				tree.insert(prefix, node.m_count, node.getObjectIDs());
				border |= ItemConverter.isBorder(node.m_item);
			}
		}
		boolean empty = tree.m_root.m_count == 0;
		for (boolean b : m_borders)
			tree.m_borders.add(b && !empty);
		tree.m_borders.add(border);
		return tree;
	}

	/**
	 * @return true if some object of this tree may be a border object in a suffix dimension
	 */
	public boolean hasBorders() {
		return m_borders.contains(true);
	}

	/**
	 * @return the suffix positions in which objects of this tree may be border objects
	 */
	public LinkedList<Integer> getBorderDimensions() {
		LinkedList<Integer> positions = new LinkedList<Integer>();
		for (int i = 0; i < m_borders.size(); i++)
			if (m_borders.get(i))
				positions.add(i);
		return positions;
	}
}

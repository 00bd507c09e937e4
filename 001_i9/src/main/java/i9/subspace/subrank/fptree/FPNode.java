package i9.subspace.subrank.fptree;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Node of an FPTree: an item, the number of objects whose path runs through the node and their
 * ids.
 */
public class FPNode {

	/**
	 * initial capacity of the child array, the number of cells per dimension
	 */
	public static int s_maxGridElements = 1;

	/**
	 * number of objects whose path runs through this node
	 */
	public int m_count;

	int m_item;
	FPNode m_parent;
	private FPNode[] m_children;
	private int m_childPos = 0;
	private ArrayList<Integer> m_ids;

	FPNode(int item, FPNode parent) {
		m_item = item;
		m_parent = parent;
	}

	/**
	 * @return the child holding item, created if there is none
	 */
	FPNode child(int item) {
		for (int i = 0; i < m_childPos; i++)
			if (m_children[i].m_item == item)
				return m_children[i];
		if (m_children == null)
			m_children = new FPNode[Math.max(1, s_maxGridElements)];
		else if (m_childPos == m_children.length)
			m_children = Arrays.copyOf(m_children, 2 * m_childPos);
		FPNode child = new FPNode(item, this);
		m_children[m_childPos++] = child;
		return child;
	}

	void add(int count, Iterable<Integer> objectIDs) {
		m_count += count;
		if (m_ids == null)
			m_ids = new ArrayList<Integer>();
		for (int id : objectIDs)
			m_ids.add(id);
	}

	/**
	 * @return the ids of all objects below this node, null if there are none
	 */
	public ArrayList<Integer> getObjectIDs() {
		return m_ids;
	}

	/**
	 * @return number of children in use
	 */
	public int getChildPos() {
		return m_childPos;
	}

	public FPNode[] getChildNodes() {
		return m_children;
	}

	/**
	 * @return a debug line: item, count and ids
	 */
	public String toString2() {
		return "item " + m_item + " count " + m_count + " ids " + m_ids;
	}
}

package i9.subspace.osclu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Total order of clusters: by the number of dimensions, then the sorted dimensions, then the
 * number of objects, then the sorted object ids. Only clusters with the same subspace and the
 * same objects are equal.
 */
public class ClusterComparator2 implements Comparator<Cluster> {

	public int compare(Cluster c1, Cluster c2) {
		int result = compareSorted(new ArrayList<Integer>(c1.m_subspace), new ArrayList<Integer>(c2.m_subspace));
		if (result != 0) {
			return result;
		}
		return compareSorted(new ArrayList<Integer>(c1.m_objects), new ArrayList<Integer>(c2.m_objects));
	}

	/**
	 * compares by size, then by the sorted elements
	 */
	private static int compareSorted(List<Integer> a, List<Integer> b) {
		if (a.size() != b.size()) {
			return a.size() < b.size() ? -1 : 1;
		}
		Collections.sort(a);
		Collections.sort(b);
		for (int i = 0; i < a.size(); i++) {
			int result = a.get(i).compareTo(b.get(i));
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}

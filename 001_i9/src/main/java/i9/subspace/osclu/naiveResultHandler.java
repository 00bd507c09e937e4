/*
 * Keeps accepted clusters in a TreeSet ordered by ClusterComparator2, together with the set of
 * subspaces that hold at least one stored cluster; add extends both, and remove rebuilds the
 * subspace set from the clusters that remain.
 */
package i9.subspace.osclu;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class naiveResultHandler implements IResultHandler {

	private SortedSet<Cluster> m_results;
	private Set<Set<Integer>> m_clusteredSS = new HashSet<Set<Integer>>();

	public naiveResultHandler() {
		// Ordering and duplicate detection follow the comparator: a cluster comparing as 0 to a
		// stored one is not stored again.
		m_results = new TreeSet<Cluster>(new ClusterComparator2());
	}

	@Override
	public void add(Cluster cluster) {
		m_results.add(cluster);
		m_clusteredSS.add(cluster.m_subspace);
	}

	@Override
	public void addAll(List<Cluster> clusters) {
		for(Cluster cluster : clusters){
			add(cluster);
		}
	}

	@Override
	public int size() {
		return m_results.size();
	}

	@Override
	public Cluster getResult(int index) {
		// Walks the set in comparator order to the given position and returns null for any index
		// out of range.
		int ind = 0;
		for(Cluster cluster : m_results){
			if(ind == index){
				return cluster;
			}
			ind++;
		}
		return null;
	}

	@Override
	public Iterator<Cluster> iterator() {
		return m_results.iterator();
	}

	@Override
	public void remove(Collection<Cluster> toBeRemoved) {
		if(toBeRemoved == null){
			return;
		}
		if(toBeRemoved.size() == 0){
			return;
		}
		m_results.removeAll(toBeRemoved);
		// Liste der bereits verwendeten Subspaces updaten
		m_clusteredSS.clear();
		for (Cluster cluster : m_results) 
			m_clusteredSS.add(cluster.m_subspace);
	}

	@Override
	public Collection<Cluster> getAllResults() {
		// Returns the internal set itself, so changes made through it alter this handler's
		// results.
		return m_results;
	}

	@Override
	public Set<Set<Integer>> getClusteredSS() {
		return m_clusteredSS;
	}
	
}

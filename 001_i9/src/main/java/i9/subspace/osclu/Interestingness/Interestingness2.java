package i9.subspace.osclu.Interestingness;

import i9.subspace.osclu.Cluster;
import i9.subspace.osclu.Parameters;
import i9.subspace.osclu.Tools.setTools;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Orthogonal clustering: the local interest of a cluster is |subspace|^a * |objects|^b. A
 * cluster is redundant if at least alpha of its objects lie in more interesting clusters whose
 * subspaces hold at least beta of its dimensions. A cluster enters the result if it is not
 * redundant to it, and the result clusters that it makes redundant leave it.
 */
public class Interestingness2 implements IInterestingness {

	protected Parameters m_params;
	private Collection<Cluster> m_toRemove;

	public Interestingness2(Parameters params) {
		m_params = params;
	}

	public boolean isInteresting(Cluster cluster) {
		m_toRemove = new LinkedList<Cluster>();
		if (isRedundant(cluster, m_params.results.getAllResults()))
			return false;
		List<Cluster> withNew = new LinkedList<Cluster>(m_params.results.getAllResults());
		withNew.add(cluster);
		for (Cluster old : m_params.results)
			if (isRedundant(old, withNew))
				m_toRemove.add(old);
		return true;
	}

	/**
	 * @return true if at least alpha of the objects of cluster lie in more interesting clusters
	 *         of others in similar subspaces
	 */
	protected boolean isRedundant(Cluster cluster, Collection<Cluster> others) {
		double interest = localInterest(cluster.m_subspace.size(), cluster.m_objects.size());
		Set<Integer> covered = new HashSet<Integer>();
		for (Cluster other : others)
			if (other != cluster && isSimilar(cluster.m_subspace, other.m_subspace)
					&& localInterest(other.m_subspace.size(), other.m_objects.size()) > interest)
				covered.addAll(other.m_objects);
		return isCovered(cluster, covered);
	}

	/**
	 * @return true if at least alpha of the objects of cluster are in covered
	 */
	protected boolean isCovered(Cluster cluster, Set<Integer> covered) {
		return setTools.intersect(new HashSet<Integer>(cluster.m_objects), covered).size() >= m_params.m_alpha
				* cluster.m_objects.size();
	}

	/**
	 * @return true if other holds at least beta of the dimensions of subspace
	 */
	protected boolean isSimilar(Set<Integer> subspace, Set<Integer> other) {
		return setTools.intersect(subspace, other).size() >= m_params.m_beta * subspace.size();
	}

	private double localInterest(int dims, int objects) {
		return Math.pow(dims, m_params.m_a) * Math.pow(objects, m_params.m_b);
	}

	public double getLocalInterest(i9.subspace.base.Cluster cluster) {
		int dims = 0;
		for (boolean dim : cluster.m_subspace)
			if (dim)
				dims++;
		return localInterest(dims, cluster.m_objects.size());
	}

	public Collection<Cluster> getToRemove() {
		return m_toRemove;
	}

	public double getResultInterest() {
		double sum = 0;
		for (Cluster cluster : m_params.results)
			sum += localInterest(cluster.m_subspace.size(), cluster.m_objects.size());
		return sum / m_params.results.size();
	}
}

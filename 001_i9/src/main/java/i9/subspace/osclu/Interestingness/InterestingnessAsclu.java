package i9.subspace.osclu.Interestingness;

import i9.subspace.osclu.Cluster;
import i9.subspace.osclu.Parameters;

import java.util.HashSet;
import java.util.Set;

/**
 * Alternative clustering: like Interestingness2, but a cluster is also rejected if at least alpha
 * of its objects lie in clusters of the given clustering whose subspaces hold at least beta of its
 * dimensions, whatever their interest. So the result holds only clusters that differ from the given
 * ones.
 */
public class InterestingnessAsclu extends Interestingness2 {

	private Set<Cluster> m_given;

	public InterestingnessAsclu(Parameters params, Set<Cluster> given) {
		super(params);
		m_given = given;
	}

	@Override
	public boolean isInteresting(Cluster cluster) {
		Set<Integer> covered = new HashSet<Integer>();
		for (Cluster given : m_given)
			if (isSimilar(cluster.m_subspace, given.m_subspace))
				covered.addAll(given.m_objects);
		if (isCovered(cluster, covered))
			return false;
		return super.isInteresting(cluster);
	}
}

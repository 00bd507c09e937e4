package i9.subspace.osclu.Interestingness;

import i9.subspace.osclu.Cluster;

import java.util.Collection;

/**
 * Decides which clusters enter the result of a subspace clustering run.
 */
public interface IInterestingness {

	/**
	 * @return true if cluster should enter the current result; the clusters it makes redundant
	 *         are then given by getToRemove
	 */
	boolean isInteresting(Cluster cluster);

	/**
	 * @return the result clusters that the cluster of the last accepted isInteresting call replaces
	 */
	Collection<Cluster> getToRemove();

	/**
	 * @return mean local interest of the clusters of the current result
	 */
	double getResultInterest();
}

package i9.data.cluster;

import i9.data.core.DataStorageSet;
import i9.data.core.Instance;
import i9.data.core.statistic.Gaussian;

/**
 * Abstract class for expectation maximation algorithms
 * 
 */
public abstract class AbstractEM {

	/** the gaussian clusters */
	protected Gaussian[] m_C;

	/**
	 * executing EM learning with m_C clusters
	 */
	public abstract void cluster() throws Exception;

	/**
	 * delete Null-Gauss-Cluster
	 * @return the remaining clusters
	 */
	public abstract Gaussian[] deleteNullCluster() throws Exception;

	/**
	 * exports the EM means
	 *
	 * @param m	 the counts = number of cluster in the EM step
	 * @param b stores the number of clusters
	 */
	public abstract void exportEMmeans(int m, boolean b) throws Exception;

	/**
	 * returns the created database
	 *
	 * @param m	 the counts = number of cluster in the EM step
	 * @param b stores the number of clusters
	 * @return the created database
	 */
	public abstract DataStorageSet resetEMdata(int m, boolean b) throws Exception;

	/**
	 * gives the Number of null gauss cluster
	 *
	 * @return the number of Null cluster
	 */
	public abstract int getNumNullCluster();


	/**
	 * draws the cluster structure
	 *
	 * @param m	 the counts = number of cluster in the EM step
	 */
	public abstract void drawStructure(int m);

	/**
	 * computes and returns the likelihood
	 *
	 * @return the likelihood
	 */
	public abstract double getEMLikelihood();

	/**
	 * computing log likelihood for given instance for most likely gaussian
	 *
	 * @param inst	 given instance
	 * @return log Likelihood
	 */
	public abstract double calcMaxProb(Instance inst) throws Exception;


	/**
	 * calculates the logarithm of the probability of an instance occurrence. The joint probability is used.
	 * @param inst given instance
	 * @return log likelihood
	 */

	public abstract double calcMixProb(Instance inst) throws Exception;


}

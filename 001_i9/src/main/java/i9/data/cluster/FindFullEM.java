package i9.data.cluster;

import i9.data.core.DataSet;
import i9.data.core.statistic.Gaussian;

import unnamed.Kmeans;

/**
 * finds the best EM clustering
 */
public class FindFullEM {

	/** EM variables */
	EM[] m_em;
	/** old and new kmeans instance  */
	Kmeans m_kMeanOld, m_kMeanNew;
	/** index of best em */
	int m_bestInit;
	/** number of iterations to get best em*/
	int m_iterations;

	/** flags which classes are null */
	short[] m_nullCluster;
	/** file prefix */
	@SuppressWarnings("unused")
	String m_file;
	/** the dataset */
	@SuppressWarnings("unused")
	DataSet m_ds;
	/** number of dimensions */
	int m_numDim;

	/**
	 * Constructor
	 *
	 * @param file file prefix
	 * @param data dataset to work with
	 * @param colsOfData used columns of dataset
	 * @param min minimal number of mixings
	 * @param max maximal number of mixings
	 * @param step step size used to increment number of mixings
	 */
	public FindFullEM(String file, DataSet data, int[] colsOfData, int min, int max, int step) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n");
	}

	/**
	 * find best EM clustering within given parameters
	 *
	 * @param iterations maximal number of iterations
	 * @param colsOfData used columns of data
	 * @throws Exception if clustering fails
	 */
	public void iterate(int iterations, int[] colsOfData) throws Exception {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n"
				+ "\tKmeans cannot be resolved to a type\n");
	}

	/**
	 * @return true if all EM did not have null cluster
	 */
	public boolean fullEMfound() {
		throw new Error("Unresolved compilation problem: \n");

	}


	/**
	 * @return best EM clustering
	 */
	public EM getBestEM() {
		throw new Error("Unresolved compilation problem: \n");

	}

	/**
	 * @param m Gaussian mixings
	 */
	public void setBestEM(Gaussian[] m) {
		throw new Error("Unresolved compilation problem: \n");
	}
}

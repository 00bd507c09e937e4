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
	String m_file;
	/** the dataset */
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
		m_file = file;
		m_ds = data;
		m_numDim = EM1.columns(data, colsOfData).length;
		m_em = new EM[(max - min) / step + 1];
		m_nullCluster = new short[m_em.length];
		try {
			for (int j = 0; j < m_em.length; j++) {
				m_kMeanNew = new Kmeans(data, EM1.columns(data, colsOfData), min + j * step, 0);
				m_em[j] = new EM(file, data, colsOfData, min + j * step, min + j * step, m_kMeanNew, false);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * find best EM clustering within given parameters
	 *
	 * @param iterations maximal number of iterations
	 * @param colsOfData used columns of data
	 * @throws Exception if clustering fails
	 */
	public void iterate(int iterations, int[] colsOfData) throws Exception {
		// each round clusters the EMs that are not full yet, those of a later round start from a new k-means
		for (int round = 0; round < iterations; round++) {
			m_iterations = round + 1;
			for (int j = 0; j < m_em.length; j++) {
				if (round > 0) {
					if (m_nullCluster[j] == 0) {
						continue;
					}
					int k = m_em[j].m_C.length;
					m_kMeanOld = m_kMeanNew;
					m_kMeanNew = new Kmeans(m_ds, EM1.columns(m_ds, colsOfData), k, round);
					m_em[j] = new EM(m_file, m_ds, colsOfData, k, k, m_kMeanNew, false);
				}
				m_em[j].cluster();
				m_nullCluster[j] = (short) (m_em[j].getNumNullCluster() > 0 ? 1 : 0);
			}
			if (fullEMfound()) {
				break;
			}
		}
		// the best EM has the highest likelihood less the BIC penalty of its weights, means and variances
		double best = Double.NEGATIVE_INFINITY;
		for (int j = 0; j < m_em.length; j++) {
			int parameters = m_em[j].m_C.length * (2 * m_numDim + 1) - 1;
			double score = m_em[j].getEMLikelihood() - 0.5 * parameters * Math.log(m_ds.numInstances());
			if (score > best) {
				best = score;
				m_bestInit = j;
			}
		}
	}

	/**
	 * @return true if all EM did not have null cluster
	 */
	public boolean fullEMfound() {
		for (short nullCluster : m_nullCluster) {
			if (nullCluster != 0) {
				return false;
			}
		}
		return true;
	}


	/**
	 * @return best EM clustering
	 */
	public EM getBestEM() {
		return m_em[m_bestInit];
	}

	/**
	 * @param m Gaussian mixings
	 */
	public void setBestEM(Gaussian[] m) {
		m_em[m_bestInit].m_C = m;
		m_em[m_bestInit].m_em.m_C = m;
	}
}

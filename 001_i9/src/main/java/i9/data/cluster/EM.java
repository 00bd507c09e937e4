package i9.data.cluster;

import i9.data.core.DataSet;
import i9.data.core.DataStorageSet;
import i9.data.core.Instance;
import i9.data.core.statistic.Gaussian;
import i9.data.specific.arff.ArffDataSet;

import java.io.File;

import unnamed.Kmeans;

/**
 * Facade over one EM implementation: every method except cluster() only forwards to m_em, so m_em
 * must be set before any call, or a NullPointerException follows.
 */
public class EM {

	/** holding one of implemented EM versions */
	public AbstractEM m_em;

	/**
	 * Set only by cluster() and null before its first successful call; holds the same array
	 * reference as m_em.m_C.
	 */
	public Gaussian[] m_C;

	/**
	 * Constructor for EM
	 * Choosing automatic correct EM version
	 *
	 * @param file file with norm xml
	 * @param data dataset to work with
	 * @param colsOfData used data columns (specified by id)
	 * @param min minimal number of mixings
	 * @param max maximal number of mixings
	 */
	public EM(String file, DataSet data, int[] colsOfData, int min, int max)
			throws Exception {
		this(file, data, colsOfData, min, max, false);
	}

	/**
	 * Constructor for EM
	 * Choosing automatic correct EM version
	 *
	 * @param file file with norm xml
	 * @param data dataset to work with
	 * @param colsOfData used data columns (specified by id)
	 * @param min minimal number of mixings
	 * @param max maximal number of mixings
	 * @param computeFullCovariance set EM with full covariance
	 */
	public EM(String file, DataSet data, int[] colsOfData, int min, int max, boolean computeFullCovariance)
			throws Exception {
		this(file, data, colsOfData, min, max, 0, computeFullCovariance);
	}

	/**
	 * Constructor for EM
	 * Choosing automatic correct EM version
	 *
	 * @param file file with norm xml
	 * @param data dataset to work with
	 * @param colsOfData used data columns (specified by id)
	 * @param min minimal number of mixings
	 * @param max maximal number of mixings
	 * @param seed specify seed to avoid randomness
	 * @param computeFullCovariance set EM with full covariance
	 */
	public EM(String file, DataSet data, int[] colsOfData, int min, int max, int seed, boolean computeFullCovariance)
			throws Exception {
		this(file, data, colsOfData, min, max, new Kmeans(data, EM1.columns(data, colsOfData), max, seed),
				computeFullCovariance);
	}

	/**
	 * Constructor for EM
	 * Choosing automatic correct EM version
	 *
	 * @param file file with norm xml
	 * @param data dataset to work with
	 * @param colsOfData used data columns (specified by id)
	 * @param min minimal number of mixings
	 * @param max maximal number of mixings
	 * @param kmeans old kmeans instance
	 * @param computeFullCovariance set EM with full covariance
	 */
	public EM(String file, DataSet data, int[] colsOfData, int min, int max, Kmeans kmeans, boolean computeFullCovariance)
			throws Exception {
		m_em = computeFullCovariance ? new EM2(file, data, colsOfData, kmeans) : new EM1(file, data, colsOfData, kmeans);
		// k-means starts max mixings and finds fewer if the data has fewer distinct instances
		if (m_em.m_C.length < min) {
			throw new Exception("k-means found " + m_em.m_C.length + " clusters, fewer than " + min);
		}
	}

	/**
	 * delete all null cluster
	 * @return the remaining clusters
	 * @throws Exception if m_em not initiated
	 */
	public Gaussian[] deleteNullCluster() throws Exception {
		// Forwards unchanged; m_C is not updated here, so it keeps the array from the last
		// cluster() call.
		return m_em.deleteNullCluster();
	}

	/**
	 * cluster
	 */
	public void cluster() throws Exception {
		m_em.cluster();
		// Taken after m_em.cluster() returns so it reflects this run; if clustering throws, m_C
		// keeps its earlier value.
		m_C = m_em.m_C;
	}

	/**
	 * export means
	 * @param instNumber number of instances
	 * @param clean remove null cluster
	 * @throws Exception if m_em not initiated
	 */
	public void exportEMmeans(int instNumber, boolean clean) throws Exception {
		// Per the AbstractEM contract, instNumber is the cluster count of the EM step and clean
		// drops null clusters first.
		m_em.exportEMmeans(instNumber, clean);

	}

	/**
	 *
	 * @param instNumber number of instances
	 * @param clean remove null cluster
	 * @return dataset
	 * @throws Exception if m_em not initiated
	 */
	public DataStorageSet resetEMdata(int instNumber, boolean clean) throws Exception {
		return m_em.resetEMdata(instNumber, clean);
	}

	/**
	 *
	 * @return number of null cluster
	 */
	public int getNumNullCluster() {
		return m_em.getNumNullCluster();
	}

	/**
	 * var is passed as the cluster count of the EM step to draw.
	 */
	public void drawStructure(int var) {
		m_em.drawStructure(var);
	}

	/**
	 * @return likelihood computed by best em step
	 */
	public double getEMLikelihood() {
		return m_em.getEMLikelihood();
	}

	/**
	 * compute log likelihood for gaussian with highest probability
	 *
	 * @param inst given instance
	 * @return log likelihood
	 * @throws Exception for wrong m_em
	 */
	public double calcMaxProb(Instance inst) throws Exception {
		return m_em.calcMaxProb(inst);
	}

	/**
	 * computes log likelihood of inst to be within cluster
	 *
	 * @param inst given instance
	 * @return log likelihood
	 * @throws Exception if m_em not initialized
	 */
	public double calcMixProb(Instance inst) throws Exception {
		return m_em.calcMixProb(inst);
	}


	public static void main(String[] args) {
		// i runs 400, then 1600; 6400 ends the loop, so exactly two runs.
		for (int i = 400; i < 2000; i *= 4) {

			try {
				File TestFile = new File("t:/ExampleUser/dsTest.arff");
				ArffDataSet dsData = new ArffDataSet(TestFile);

				// min and max are both i, so each run uses a fixed number of mixings.
				EM em = new EM("t:/ExampleUser/dsTest.arff", dsData, new int[0], i, i, false);
				em.cluster();
				System.out.println("EM fertig!");

				System.out.println("Likelihood: " + em.getEMLikelihood());
				// m_C is non-null here because cluster() has just returned.
				for (int g = 0; g < em.m_C.length; g++ ) {
					System.out.println(em.m_C[g].getCount());
				}

			} catch (Exception e) {
				// A failing run is only printed; the loop continues with the next size.
				e.printStackTrace();
			}
		}



	}
}

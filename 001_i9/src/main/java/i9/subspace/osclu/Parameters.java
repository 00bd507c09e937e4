package i9.subspace.osclu;

import i9.data.core.DBStorage;
import i9.subspace.osclu.ClusterAlgorithms.DBSCAN_Stephan;
import i9.subspace.osclu.ClusterAlgorithms.IClusterer;
import i9.subspace.osclu.varEps.VariableEpsilon;

import java.util.List;
import java.util.Set;

/**
 * One parameter set of an OSCLU/ASCLU experiment: the data, the DBSCAN clusterer, the
 * interestingness weights and the result set that the run fills.
 */
public class Parameters {

	public boolean m_console;
	public IResultHandler results = new naiveResultHandler();
	/** feature rows of the data, the object id is the index */
	public List<double[]> m_data;
	/** prefix of the cluster file, including the separator */
	public String m_logfilePath;
	public String m_expName;
	/** given clustering that ASCLU seeks alternatives to, null if there is none */
	public Set<Cluster> m_inputFile;

	public DBStorage m_db;
	public VariableEpsilon m_varEps;
	public int m_minPoints;
	/** local interest of a cluster: |subspace|^m_a * |objects|^m_b */
	public double m_a;
	public double m_b;
	/** a cluster is redundant if at least m_alpha of its objects lie in more interesting clusters of similar subspaces */
	public double m_alpha;
	/** a subspace T is similar to S if it holds at least m_beta of the dimensions of S */
	public double m_beta;

	/**
	 * @return DBSCAN over the data storage with the variable epsilon and minPoints of this set
	 */
	public IClusterer getClusterer() {
		return new DBSCAN_Stephan(m_varEps, m_minPoints, m_db, getDims());
	}

	/**
	 * @return full dimensionality of the data
	 */
	public int getDims() {
		return m_data.get(0).length;
	}

	/**
	 * @return one line naming the parameters, with the dimensionality as "DIM=d"
	 */
	public String getHeader() {
		return "OSCLU;" + m_expName + ";DIM=" + getDims() + ";minPoints=" + m_minPoints + ";eps(1)=" + m_varEps.getEps(1)
				+ ";a=" + m_a + ";b=" + m_b + ";alpha=" + m_alpha + ";beta=" + m_beta + ";given="
				+ (m_inputFile == null ? 0 : m_inputFile.size());
	}
}

package i9.subspace.osclu.EvalMetrics;

/**
 * Files of one evaluation: the data, the clusters found, the true clusters and the log that the
 * results are appended to.
 */
public class ParametersEval {

	public String m_evalLog;
	public String m_dataFile;
	public String m_clusterFile;
	public String m_trueClusterFile;

	/**
	 * @return one line naming the data and the cluster files
	 */
	public String getHeader() {
		return "Evaluation;data=" + m_dataFile + ";clusters=" + m_clusterFile + ";trueClusters=" + m_trueClusterFile;
	}
}

package i9.subspace.osclu.EvalMetrics;

import i9.subspace.base.NodeIterator;

import org.w3c.dom.Element;

/**
 * Reads the evaluation files from the experiment XML of i9.subspace.osclu.readParametersXML: the
 * data file, the cluster file that the run writes (&lt;logfile path&gt; + experiment name +
 * "_clusters.txt"), the true clusters "&lt;data file without extension&gt;_trueCluster.txt" as the
 * data generator names them, and &lt;evaluation log&gt;.
 */
public class readParametersXML {

	/**
	 * @param pathPrefix put in front of every path of the file
	 */
	public ParametersEval loadParameters(String xmlFile, String pathPrefix) {
		Element root = i9.subspace.osclu.readParametersXML.parse(xmlFile).getDocumentElement();
		ParametersEval params = new ParametersEval();
		String data = pathPrefix + ((Element) NodeIterator.findNode(root, "data", false)).getAttribute("file");
		params.m_dataFile = data;
		params.m_trueClusterFile = data.replaceFirst("\\.[^./\\\\]*$", "") + "_trueCluster.txt";
		params.m_clusterFile = pathPrefix + ((Element) NodeIterator.findNode(root, "logfile", false)).getAttribute("path")
				+ root.getAttribute("name") + "_clusters.txt";
		params.m_evalLog = pathPrefix + ((Element) NodeIterator.findNode(root, "evaluation", false)).getAttribute("log");
		return params;
	}
}

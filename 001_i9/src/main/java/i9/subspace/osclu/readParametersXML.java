package i9.subspace.osclu;

import i9.data.core.DBStorage;
import i9.data.core.Instance;
import i9.subspace.base.NodeIterator;
import i9.subspace.osclu.Tools.ClusterReader;
import i9.subspace.osclu.varEps.VarEpsMethod4;
import i9.subspace.osclu.varEps.VariableEpsilon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an experiment XML (see examples/osclu.xml):
 * &lt;experiment name&gt; with &lt;data file&gt; (a DBStorage .bin), &lt;logfile path console&gt;,
 * &lt;VariableEpsilon startEps startDim&gt;, one or more &lt;clusterer minpoints&gt;, one or more
 * &lt;interestingness a b alpha beta&gt;, an optional &lt;input file&gt; (the given clustering of
 * ASCLU, a cluster file) and &lt;evaluation log&gt; (read by EvalMetrics.readParametersXML). Each
 * combination of a clusterer and an interestingness gives one Parameters.
 */
public class readParametersXML {

	public List<Parameters> m_toProcess = new LinkedList<Parameters>();

	/**
	 * @return the feature values of every object of the storage, in id order
	 */
	public static List<double[]> readRows(DBStorage db) {
		int dims = db.getDataSet().getNumDimensions();
		List<double[]> rows = new ArrayList<double[]>(db.getSize());
		for (int id = 0; id < db.getSize(); id++) {
			Instance inst = db.readInstance(id);
			double[] row = new double[dims];
			for (int d = 0; d < dims; d++)
				row[d] = inst.value(d);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * @param pathPrefix put in front of every path of the file
	 */
	public void loadParameters(String xmlFile, String pathPrefix) {
		Element root = parse(xmlFile).getDocumentElement();
		Element data = (Element) NodeIterator.findNode(root, "data", false);
		DBStorage db = new DBStorage(new File(pathPrefix + data.getAttribute("file")));
		int dims = db.getDataSet().getNumDimensions();
		List<double[]> rows = readRows(db);
		Element log = (Element) NodeIterator.findNode(root, "logfile", false);
		Element eps = (Element) NodeIterator.findNode(root, "VariableEpsilon", false);
		VariableEpsilon varEps = new VarEpsMethod4(Double.parseDouble(eps.getAttribute("startEps")),
				Integer.parseInt(eps.getAttribute("startDim")), rows.size(), dims);
		Set<Cluster> given = null;
		Element input = (Element) NodeIterator.findNode(root, "input", false);
		if (input != null) {
			given = new HashSet<Cluster>();
			for (i9.subspace.base.Cluster c : new ClusterReader().extractCluster(pathPrefix + input.getAttribute("file"))) {
				Set<Integer> subspace = new HashSet<Integer>();
				for (int d = 0; d < c.m_subspace.length; d++)
					if (c.m_subspace[d])
						subspace.add(d);
				given.add(new Cluster(subspace, c.m_objects));
			}
		}
		for (Node clusterer : new NodeIterator(root, "clusterer", false)) {
			for (Node interest : new NodeIterator(root, "interestingness", false)) {
				Element in = (Element) interest;
				Parameters params = new Parameters();
				params.m_expName = root.getAttribute("name");
				params.m_data = rows;
				params.m_db = db;
				params.m_logfilePath = pathPrefix + log.getAttribute("path");
				params.m_console = "1".equals(log.getAttribute("console"));
				params.m_varEps = varEps;
				params.m_minPoints = Integer.parseInt(((Element) clusterer).getAttribute("minpoints"));
				params.m_a = Double.parseDouble(in.getAttribute("a"));
				params.m_b = Double.parseDouble(in.getAttribute("b"));
				params.m_alpha = Double.parseDouble(in.getAttribute("alpha"));
				params.m_beta = Double.parseDouble(in.getAttribute("beta"));
				params.m_inputFile = given;
				m_toProcess.add(params);
			}
		}
	}

	/**
	 * @return the parsed file; a file that cannot be read or parsed ends the run
	 */
	public static Document parse(String xmlFile) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlFile));
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + xmlFile, e);
		}
	}
}

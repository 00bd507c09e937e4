package i9.subspace.osclu.DataGenerator;

import i9.subspace.base.NodeIterator;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a generator XML as DataGenParams.writeXML writes it: &lt;data file minValue maxValue
 * dimensions dbSize&gt;, &lt;VariableEpsilon method startEps startDim&gt; and per concept
 * &lt;Concept epsilon minpoints&gt; with &lt;seed dimension&gt; and &lt;ConceptCluster
 * Points&gt; (share of dbSize) children. An empty epsilon is taken from the variable epsilon of
 * the concept's dimensionality. The data file names the log and true cluster files
 * (DataGenParams.setFile), so &lt;logfile&gt; is not read.
 */
public class ReadParametersXML {

	public DataGenParams datagen_params;

	/**
	 * @param pathPrefix put in front of the data file's path
	 */
	public void loadParameters(String xmlFile, String pathPrefix) {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(new File(xmlFile));
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + xmlFile, e);
		}
		DataGenParams params = new DataGenParams();
		Element data = (Element) NodeIterator.findNode(doc, "data", true);
		params.m_minValue = Double.parseDouble(data.getAttribute("minValue"));
		params.m_maxValue = Double.parseDouble(data.getAttribute("maxValue"));
		params.m_dimensions = Integer.parseInt(data.getAttribute("dimensions"));
		params.m_dbSize = Integer.parseInt(data.getAttribute("dbSize"));
		params.setFile(pathPrefix + data.getAttribute("file"));

		Element varEps = (Element) NodeIterator.findNode(doc, "VariableEpsilon", true);
		params.varEpsMethod = Integer.parseInt(varEps.getAttribute("method"));
		params.varEpsStartEps = Double.parseDouble(varEps.getAttribute("startEps"));
		params.varEpsStartDim = Integer.parseInt(varEps.getAttribute("startDim"));
		params.initializeVarEps();

		params.m_subspaces = new LinkedList<boolean[]>();
		params.m_eps = new LinkedList<Double>();
		params.m_minpoints = new LinkedList<Integer>();
		params.m_objcounts = new LinkedList<List<Integer>>();
		for (Node n : new NodeIterator(doc, "Concept", true)) {
			Element concept = (Element) n;
			boolean[] subspace = new boolean[params.m_dimensions];
			for (Node seed : new NodeIterator(concept, "seed", false)) {
				subspace[Integer.parseInt(((Element) seed).getAttribute("dimension"))] = true;
			}
			params.m_subspaces.add(subspace);
			params.m_minpoints.add(Integer.parseInt(concept.getAttribute("minpoints")));
			if (concept.getAttribute("epsilon").isEmpty()) {
				params.addEps(subspace);
			} else {
				params.m_eps.add(Double.parseDouble(concept.getAttribute("epsilon")));
			}
			List<Integer> objcounts = new LinkedList<Integer>();
			for (Node cluster : new NodeIterator(concept, "ConceptCluster", false)) {
				double share = Double.parseDouble(((Element) cluster).getAttribute("Points"));
				objcounts.add((int) Math.round(share * params.m_dbSize));
			}
			params.m_objcounts.add(objcounts);
		}
		datagen_params = params;
	}
}

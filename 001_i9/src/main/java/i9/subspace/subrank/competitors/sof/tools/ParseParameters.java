package i9.subspace.subrank.competitors.sof.tools;

import i9.subspace.base.NodeIterator;
import i9.subspace.subrank.tools.Parameters;

import java.io.File;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses a nessecary XML file to get the Parameters for the subspace outlying
 * factor algorithm.
 * 
 */
public class ParseParameters {
	private Parameters _pars;
	private String _xml;
	private File _xmlFile;
	private Document _doc;
	
	/** name of the database */
	public String dbName;
	
	/** size of population */
	public int pop_size;
	
	/** probability of crossover */
	public double p_c;
	
	/** probability of mutation */
	public double p_m;
	
	/** number of nearest neighbors */
	public int k;
	
	/** epsilon factor for outlying factor calculation  */
	public double eps;
	
	/** number of candidate subspaces */	
	public int n_c;
	
	/** number of subspaces to find */
	public int n;


	/**
	 * Standard constructor
	 * 
	 * @param pars
	 *            the parameters to fill while parsing
	 * @param xml
	 *            the location and name of the XML file
	 */
	public ParseParameters(Parameters pars, String xml) {
		_pars = pars;
		_xml = xml;
	}

	/**
	 * Parses the XML file specified in the constructor
	 */
	public void parseXML() {
		// Must be called before any public field is read, since they are only set here.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			_xmlFile = new File(_xml);
			_doc = builder.parse(_xmlFile);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not parse XML file " + _xml, e);
		}

		// Expected elements are experiment, input, parameters with one child per setting, output
		// and email. Each numeric setting carries its number in a value attribute.
		Element name = (Element) NodeIterator.findNode(_doc, "experiment", true);
		dbName = name.getAttribute("name");

		Element el = (Element) NodeIterator.findNode(_doc, "input", true);
		_pars.file = el.getAttribute("file");


		el = (Element) NodeIterator.findNode(_doc, "parameters", true);
		Element child = (Element) NodeIterator.findNode(el, "pop_size", true);
		// A non-numeric value throws NumberFormatException, which is not caught here.
		pop_size = Integer.parseInt(child.getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "p_c", true);
		p_c = Double.parseDouble(child.getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "p_m", true);
		p_m = Double.parseDouble(child.getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "k", true);
		k = Integer.parseInt(child.getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "eps", true);
		eps = Double.parseDouble(child.getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "n_c", true);
		n_c = Integer.parseInt(child.getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "n", true);
		n = Integer.parseInt(child.getAttribute("value"));
		
		// A fresh list is made on every call. Without values entries it stays empty, and
		// CompleteTest then adds a default threshold.
		_pars.rankingThreshold = new LinkedList<Integer>();
		
		child = (Element) NodeIterator.findNode(el, "ranking", true);
		// The loop variable n shadows the field n, so the field keeps the value parsed above.
		for (Node n : new NodeIterator(child, "values", true)) {
			_pars.rankingThreshold.add(Integer.parseInt(((Element) n).getAttribute("value")));
		}
		

		el = (Element) NodeIterator.findNode(_doc, "output", true);
		child = (Element) NodeIterator.findNode(el, "directory", true);
		_pars.outputDirectory = child.getAttribute("name");
		child = (Element) NodeIterator.findNode(el, "result", true);
		_pars.resultFile = child.getAttribute("file");


		el = (Element) NodeIterator.findNode(_doc, "email", true);
		 // parseBoolean yields true only for "true" in any letter case; any other value disables
		 // e-mail.
		 _pars.emailDesired = Boolean.parseBoolean(el.getAttribute("value"));
		 child = (Element) NodeIterator.findNode(el, "from", true);
		 _pars.emailFrom = child.getAttribute("value");
		 child = (Element) NodeIterator.findNode(el, "recipients", true);
		 _pars.emailRecipients = new LinkedList<String>();
		 for (Node n : new NodeIterator(child, "address", true))
		 _pars.emailRecipients.add(((Element) n).getAttribute("value"));
		 child = (Element) NodeIterator.findNode(el, "sendAttachedResults",
		 true);
		 _pars.emailAttachments = Boolean
		 .parseBoolean(child.getAttribute("value"));
		 // The archive name comes from the same sendAttachedResults element as the attachment
		 // flag.
		 _pars.emailzipFile = child.getAttribute("file");
	}
}

/*
 * Reads the run configuration from an XML file, putting the search settings into four public
 * fields and the paths, ranking thresholds and email settings into the shared Parameters object
 * passed to the constructor. The constructor only stores its arguments; the fields stay at their
 * defaults until parseXML has run. parseXML builds a DOM while external entities and DTDs are
 * switched off, then reads the input, parameters, output and email sections in that order.
 */
package i9.subspace.subrank.competitors.aggarwal.tools;

import i9.subspace.base.NodeIterator;
import i9.subspace.subrank.tools.Parameters;

import java.io.File;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParseParameters {

	private Parameters _pars;
	private String _xml;

	private File _xmlFile;
	private Document _doc;

	// EoS parameters
	public int pop_size;
	/**
	 * phi is the number of equidepth ranges, and p1 and p2 are the two mutation probabilities, as
	 * the report labels them.
	 */
	public int phi;
	public double p1;
	public double p2;

	public ParseParameters(Parameters pars, String xml) {
		_pars = pars;
		_xml = xml;
	}

	public void parseXML() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are resolved
		factory.setExpandEntityReferences(false);
		// If the parser does not support one of these features, the error is printed and parsing
		// continues with the settings already applied.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// A parse failure stops parsing and is reported with its cause.
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			_xmlFile = new File(_xml);
			_doc = builder.parse(_xmlFile);
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot read configuration file " + _xml, e);
		}

		Element el = (Element) NodeIterator.findNode(_doc, "input", true);
		// The file attribute of the input element gives the data file path that the caller loads.
		_pars.file = el.getAttribute("file");

		el = (Element) NodeIterator.findNode(_doc, "parameters", true);

		Element child = (Element) NodeIterator.findNode(el, "pop_size", true);
		// A non-numeric value attribute here and in the next three reads throws
		// NumberFormatException.
		pop_size = Integer.parseInt(child.getAttribute("value"));

		child = (Element) NodeIterator.findNode(el, "phi", true);
		phi = Integer.parseInt(child.getAttribute("value"));

		child = (Element) NodeIterator.findNode(el, "p1", true);
		p1 = Double.parseDouble(child.getAttribute("value"));

		child = (Element) NodeIterator.findNode(el, "p2", true);
		p2 = Double.parseDouble(child.getAttribute("value"));

		// The threshold list is replaced, not extended, and gets one entry per values element
		// inside ranking, in document order.
		_pars.rankingThreshold = new LinkedList<Integer>();
		child = (Element) NodeIterator.findNode(el, "ranking", true);
		for (Node n : new NodeIterator(child, "values", true)) {
			_pars.rankingThreshold.add(Integer.parseInt(((Element) n).getAttribute("value")));
		}

		el = (Element) NodeIterator.findNode(_doc, "output", true);

		child = (Element) NodeIterator.findNode(el, "directory", true);
		_pars.outputDirectory = child.getAttribute("name");

		child = (Element) NodeIterator.findNode(el, "result", true);
		_pars.resultFile = child.getAttribute("file");

		child = (Element) NodeIterator.findNode(el, "noise", true);
		_pars.noiseFile = child.getAttribute("file");

		child = (Element) NodeIterator.findNode(el, "subspace", true);
		_pars.subOutlierFile = child.getAttribute("file");

		el = (Element) NodeIterator.findNode(_doc, "email", true);
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other value
		// turns email off.
		_pars.emailDesired = Boolean.parseBoolean(el.getAttribute("value"));

		child = (Element) NodeIterator.findNode(el, "from", true);
		_pars.emailFrom = child.getAttribute("value");

		child = (Element) NodeIterator.findNode(el, "recipients", true);
		// The recipient list is rebuilt from the value of each address element under recipients.
		_pars.emailRecipients = new LinkedList<String>();
		for (Node n : new NodeIterator(child, "address", true)) {
			_pars.emailRecipients.add(((Element) n).getAttribute("value"));
		}
	}
}

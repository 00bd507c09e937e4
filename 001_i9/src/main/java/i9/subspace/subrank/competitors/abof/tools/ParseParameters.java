/*
 * Reads an XML parameter file and copies its settings into a shared Parameters object. The
 * constructor only stores the target and the path; parseXML then parses the file into doc and
 * walks the input, parameters, output and email sections in turn, writing each value into a field
 * of pars.
 */
package i9.subspace.subrank.competitors.abof.tools;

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
 * Parses a XML File
 * and fills the given instance of Parameters 
 * 
 */
public class ParseParameters {
	
	/**
	 * Target object that parseXML fills; it is shared with the caller, so its fields change in
	 * place.
	 */
	Parameters pars;

	String xml;
	
	File xmlFile;
	
	Document doc;

	public ParseParameters(Parameters pars, String xml){
		this.pars = pars;
		this.xml = xml;
	}
	
	/**
	 * Fills pars from the XML file: input file name, ranking thresholds, output names and email
	 * settings. If parsing throws, it is rethrown as an unchecked exception carrying the cause.
	 */
	public void parseXML(){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// no external entities are resolved while parsing
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			xmlFile = new File(xml);
			// The parsed tree stays in doc and is the root for every lookup below.
			doc = builder.parse(xmlFile);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not parse parameter file " + xml, e);
		}
		
		Element el = (Element)NodeIterator.findNode(doc, "input", true);
		
		pars.file = el.getAttribute("file");
		
		el = (Element)NodeIterator.findNode(doc, "parameters", true);
		
		// A fresh list replaces any thresholds set before, so a repeated call does not accumulate
		// values.
		pars.rankingThreshold = new LinkedList<Integer>();
		Element child = (Element)NodeIterator.findNode(el, "ranking", true);
		for (Node n : new NodeIterator(child, "values", true)){
			// Integer.parseInt throws NumberFormatException for non-integer text; it is outside
			// the try, so it propagates unwrapped.
			pars.rankingThreshold.add(Integer.parseInt(((Element)n).getAttribute("value")));
		}
		
		el = (Element)NodeIterator.findNode(doc, "output", true);
		
		child = (Element)NodeIterator.findNode(el, "directory", true);
		pars.outputDirectory = child.getAttribute("name");
		
		child = (Element)NodeIterator.findNode(el, "result", true);
		pars.resultFile = child.getAttribute("file");
		
		child = (Element)NodeIterator.findNode(el, "noise", true);
		pars.noiseFile = child.getAttribute("file");
		
		child = (Element)NodeIterator.findNode(el, "subspace", true);
		pars.subOutlierFile = child.getAttribute("file");

		el = (Element)NodeIterator.findNode(doc, "email", true);
		
		// Boolean.parseBoolean gives true only for the text true in any case; anything else turns
		// email off.
		pars.emailDesired = Boolean.parseBoolean(el.getAttribute("value"));

		child = (Element)NodeIterator.findNode(el, "from", true);
		pars.emailFrom = child.getAttribute("value");

		child = (Element)NodeIterator.findNode(el, "recipients", true);
		pars.emailRecipients = new LinkedList<String>();
		for (Node n : new NodeIterator(child, "address", true)){
			pars.emailRecipients.add(((Element)n).getAttribute("value"));
		}

		child = (Element)NodeIterator.findNode(el, "sendAttachedResults", true);
		pars.emailAttachments = Boolean.parseBoolean(child.getAttribute("value"));
		// The archive name comes from the same element as the attachment flag.
		pars.emailzipFile = child.getAttribute("file");
	}
}

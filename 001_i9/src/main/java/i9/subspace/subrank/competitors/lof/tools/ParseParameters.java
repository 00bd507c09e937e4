/*
 * Fills a shared Parameters object from an XML settings file. The constructor only stores the
 * target object and the path, so parseXML must be called afterwards. It reads the data file, the
 * LOF eps range, the ranking thresholds, the output file names and the email settings into that
 * object's fields.
 */
package i9.subspace.subrank.competitors.lof.tools;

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

	
	//outsourcing the data input, output and parameter setup into xml file!
	Parameters pars;
	
	String xml;
	
	File xmlFile;
	
	/**
	 * Parsed DOM tree, kept after parseXML so each lookup below walks the same document.
	 */
	Document doc;

	
	public ParseParameters(Parameters pars, String xml){
		
		this.pars = pars;
		
		this.xml = xml;
	}


	public void parseXML(){
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {

			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			xmlFile = new File(xml);

			doc = builder.parse(xmlFile);
		
		}
		catch (Exception e) {
			// Any failure while configuring the parser or reading the file is rethrown unchecked
			// with the path, before any field of pars is written.
			throw new IllegalStateException("Could not read parameter file " + xml, e);
		}

		
		Element el = (Element) NodeIterator.findNode(doc, "input", true);
		 pars.file = el.getAttribute("file");
		
		el = (Element) NodeIterator.findNode(doc, "parameters", true);
		Element child = (Element) NodeIterator.findNode(el, "minEps", true);
		 // An absent value attribute comes back as an empty string, which Integer.parseInt rejects
		 // with NumberFormatException, leaving pars partly filled.
		 pars.minEpsLOF = Integer.parseInt(child.getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "maxEps", true);
		pars.maxEpsLOF = Integer.parseInt(child.getAttribute("value"));
		// A fresh list on every call, so parsing again replaces the thresholds instead of
		// appending; values keep document order.
		pars.rankingThreshold = new LinkedList<Integer>();
		child = (Element) NodeIterator.findNode(el, "ranking", true);
		for (Node n : new NodeIterator(child, "values", true)) 
		 pars.rankingThreshold.add(Integer.parseInt( (((Element)n).getAttribute("value"))));
		
		el = (Element) NodeIterator.findNode(doc, "output", true);
		child = (Element) NodeIterator.findNode(el, "directory", true);
		 pars.outputDirectory = child.getAttribute("name");
		child = (Element) NodeIterator.findNode(el, "result", true);
		 pars.resultFile = child.getAttribute("file");
		child = (Element) NodeIterator.findNode(el, "noise", true);
		 pars.noiseFile = child.getAttribute("file");
		child = (Element) NodeIterator.findNode(el, "subspace", true);
		 pars.subOutlierFile = child.getAttribute("file");
		
		el = (Element) NodeIterator.findNode(doc, "email", true);
		 // Boolean.parseBoolean gives true only for the text true in any letter case; anything
		 // else, including an absent attribute, gives false.
		 pars.emailDesired = Boolean.parseBoolean(el.getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "from", true);
		 pars.emailFrom = child.getAttribute("value");
		child = (Element) NodeIterator.findNode(el, "recipients", true);
		 pars.emailRecipients = new LinkedList<String>();
		for (Node n : new NodeIterator(child, "address", true)) 
		 pars.emailRecipients.add(((Element)n).getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "sendAttachedResults", true);
		 pars.emailAttachments = Boolean.parseBoolean(child.getAttribute("value"));
		 // The same sendAttachedResults element supplies both the attachment flag and the zip file
		 // name.
		 pars.emailzipFile = child.getAttribute("file");
	}
}

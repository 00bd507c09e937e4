/*
 * Fills a caller-supplied Parameters object from an XML file. The constructor only stores the
 * object and the path, and parseXML does the parsing and every assignment, so the fields stay
 * unset until it is called. It reads the output directory, the thresholds and result file of the
 * first ranking element, and the email options with their recipient list and attachment settings.
 */
package i9.subspace.outrank.experiments;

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
	
	Parameters pars;
	String xml;
	File xmlFile;
	Document doc;
	
	
	public ParseParameters(Parameters pars, String xml){
		this.pars = pars;
		this.xml = xml;
		
		
	}
	
	
	

	public void parseXML() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			xmlFile = new File(xml);		
			doc =  builder.parse(xmlFile);
		}catch(Exception e){throw new IllegalStateException("Could not parse " + xml, e);}
		
		// A parse failure is rethrown, so these lookups only run on a parsed document. Every
		// element read below is required; a missing one throws NullPointerException.
		Element el = (Element) NodeIterator.findNode(doc, "outputDirectory", true);
		pars.outputDirectory = el.getAttribute("name");
		
		// Each call replaces the list instead of appending to it, so parsing twice does not
		// duplicate thresholds.
		pars.rankingThreshold = new LinkedList<Integer>();
		Element child = (Element) NodeIterator.findNode(doc, "ranking", true);
		child = (Element) NodeIterator.findNode(child, "rankingValues", true);
		for (Node n : new NodeIterator(child, "values", true)) {
			pars.rankingThreshold.add(Integer.parseInt(((Element) n).getAttribute("value")));
		}
		
		// The result file, like the thresholds, comes from the first ranking element in the
		// document.
		child = (Element) NodeIterator.findNode(doc, "ranking", true);
		child = (Element) NodeIterator.findNode(child, "evaluation", true);
		pars.resultFile = child.getAttribute("file");
		
		
		el = (Element) NodeIterator.findNode(doc, "email", true);
		// Boolean.parseBoolean returns true only for true in any letter case, so 1, yes or a
		// missing attribute all give false.
		pars.emailDesired = Boolean.parseBoolean(el.getAttribute("value"));
		child = (Element) NodeIterator.findNode(el, "from", true);
		pars.emailFrom = child.getAttribute("value");		
		child = (Element) NodeIterator.findNode(el, "recipients", true);
		pars.emailRecipients = new LinkedList<String>();
		for (Node n : new NodeIterator(child, "address", true)) {
			pars.emailRecipients.add(((Element) n).getAttribute("value"));
		}		
		child = (Element) NodeIterator.findNode(el, "sendAttachedResults", true);
		pars.emailAttachments = Boolean.parseBoolean(child.getAttribute("value"));
		// The sendAttachedResults element supplies both the attachment flag and the zip file name.
		pars.emailzipFile = child.getAttribute("file");	
		
	}
	
	
}

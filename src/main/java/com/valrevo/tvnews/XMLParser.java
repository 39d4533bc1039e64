/*
 * Fetches a URL's whole body as a string, parses that string into a DOM tree and reads child
 * element text. VideosActivity calls the three in that order. Failures reach the caller as
 * exceptions.
 */
package com.valrevo.tvnews;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Reads an XML feed over HTTP and the values of its elements
public class XMLParser {

	// Gives the body of the URL as a String
	public String getXmlFromUrl(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decodes the bytes as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	// Parses the XML into a DOM Document
	public Document getDomElement(String xml) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		Document doc = db.parse(new InputSource(new StringReader(xml)));
		// Merges adjacent text nodes under the root, so a text value is read as one node.
		doc.getDocumentElement().normalize();
		return doc;
	}

	// Gives the text of the first element of that name within the element
	public String getValue(Element item, String name) {
		NodeList n = item.getElementsByTagName(name);
		// With no element of that name, item(0) is null and this line throws; VideosActivity's
		// catch absorbs that. getTextContent joins the text of all descendants.
		return n.item(0).getTextContent();
	}
}

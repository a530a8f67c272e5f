/*
 * Stand-in for the ksoap2 client library (not served by Maven Central): writes the request envelope
 * and reads the answer with the XML parser that Android and the JDK have.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Parameters are written in the method's namespace, as .NET services expect. */
	public boolean dotNet;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Gives the whole request envelope as a string, unlike ksoap2, whose write sends the envelope
	 * to an XmlSerializer passed in and returns nothing.
	 */
	public String write() {
		SoapObject method = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		xml.append("<n0:").append(method.name).append(" xmlns:n0=\"").append(method.namespace).append("\">");
		for (int i = 0; i < method.names.size(); i++) {
			String tag = (dotNet ? "n0:" : "") + method.names.get(i);
			xml.append('<').append(tag).append('>').append(escape(String.valueOf(method.values.get(i))));
			xml.append("</").append(tag).append('>');
		}
		return xml.append("</n0:").append(method.name).append("></v:Body></v:Envelope>").toString();
	}

	public void parse(InputStream in) throws IOException {
		Element answer;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
			answer = firstElement(body);
		} catch (Exception e) {
			throw new IOException("not a SOAP answer: " + e, e);
		}
		if (answer == null) {
			throw new IOException("empty SOAP body");
		}
		if ("Fault".equals(answer.getLocalName()) && ENV.equals(answer.getNamespaceURI())) {
			bodyIn = new SoapFault(childText(answer, "faultcode"), childText(answer, "faultstring"));
			return;
		}
		SoapObject result = new SoapObject(answer.getNamespaceURI(), answer.getLocalName());
		for (Element e = firstElement(answer); e != null; e = nextElement(e)) {
			// Each child becomes a string property holding its text, unlike ksoap2, which gives a
			// SoapPrimitive for a simple value and a nested SoapObject for a complex one.
			result.addProperty(e.getLocalName(), e.getTextContent());
		}
		bodyIn = result;
	}

	private static String childText(Element parent, String name) {
		for (Element e = firstElement(parent); e != null; e = nextElement(e)) {
			if (name.equals(e.getLocalName())) {
				return e.getTextContent();
			}
		}
		return "";
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		return n == null || n instanceof Element ? (Element) n : nextElement(n);
	}

	private static Element nextElement(Node node) {
		Node n = node.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

/*
 * Stand-in for the ksoap2 client library (not served by Maven Central): just what WebServiceUtils
 * uses, doing a real SOAP 1.1 exchange over HTTP.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The answer: the response element as a SoapObject, or a SoapFault. */
	public Object bodyIn;
	/** The request: a SoapObject naming the method and holding its parameters. */
	public Object bodyOut;
}

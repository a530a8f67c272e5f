/*
 * Stand-in for the ksoap2 client library (not served by Maven Central): a SOAP fault answer.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * Unlike ksoap2's SoapFault, this stub has no faultactor or detail fields.
 */
public class SoapFault extends IOException {
	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault " + faultcode + ": " + faultstring;
	}
}

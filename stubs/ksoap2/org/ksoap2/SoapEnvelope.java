// A small stand-in for the ksoap2-android library, written for this project: only the members the
// app calls. The request is written and the reply read by the subclass (SoapSerializationEnvelope).
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    /** SOAP 1.1, the only version the app uses. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The reply's body: a SoapFault for a soap:Fault, else the reply element as a SoapObject. */
    public Object bodyIn;

    /**
     * The version argument is ignored here, unlike ksoap2, whose envelope keeps it in its version
     * field.
     */
    public SoapEnvelope(int version) {
    }

    /** The whole request document, as sent by HttpTransportSE. */
    public abstract String toRequestXml();

    /** Reads a reply document into bodyIn. */
    public abstract void readResponse(InputStream in) throws IOException;
}

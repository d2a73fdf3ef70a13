// A small stand-in for the ksoap2-android library, written for this project: a SOAP fault reply,
// carrying the fault string as its message.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    /**
     * Only the message is kept; ksoap2's fault has separate faultcode and faultstring fields.
     */
    public SoapFault(String faultString) {
        super(faultString);
    }
}

// A small stand-in for the ksoap2-android library, written for this project: writes the request as
// document/literal SOAP 1.1 (the method element in the SoapObject's namespace, one child per
// property; with dotNet the children are in that namespace too) and reads the reply with DOM.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** The text of the reply element's first child (the XResult of XResponse). */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        // A reply element with no child elements throws IndexOutOfBoundsException here, where
        // ksoap2 returns null; with several children only the first is returned, where ksoap2
        // returns them all as a list.
        return new SoapPrimitive(((SoapObject) bodyIn).properties.get(0)[1]);
    }

    @Override
    public String toRequestXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
        for (String[] property : bodyOut.properties) {
            xml.append('<').append(property[0]).append(dotNet ? "" : " xmlns=\"\"").append('>');
            if (property[1] != null) {
                xml.append(escape(property[1]));
            }
            xml.append("</").append(property[0]).append('>');
        }
        return xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>").toString();
    }

    @Override
    public void readResponse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = child(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply: " + e, e);
        }
        Element element = body == null ? null : child(body, null);
        if (element == null) {
            throw new IOException("SOAP reply without a body element");
        }
        if ("Fault".equals(element.getLocalName())) {
            Element faultString = child(element, "faultstring");
            bodyIn = new SoapFault(faultString == null ? element.getTextContent() : faultString.getTextContent());
            return;
        }
        SoapObject reply = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                // Each child is kept as its flattened text content, so nested elements lose their
                // structure, unlike ksoap2, which reads them as nested SoapObjects.
                reply.addProperty(node.getLocalName(), node.getTextContent());
            }
        }
        bodyIn = reply;
    }

    /** The first child element with that local name (any name if null). */
    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

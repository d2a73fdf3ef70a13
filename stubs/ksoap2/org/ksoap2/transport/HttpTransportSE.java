// A small stand-in for the ksoap2-android library, written for this project: posts the envelope's
// SOAP 1.1 request to the URL and reads the reply (also from an HTTP 500, which carries soap:Fault).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Declares only IOException, unlike ksoap2, whose call also declares XmlPullParserException
     * for a reply that does not parse.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] body = envelope.toRequestXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            // One connection per call, so no pooled connection outlives a server that stopped.
            connection.setRequestProperty("Connection", "close");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                envelope.readResponse(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}

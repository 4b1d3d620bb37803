/*
 * Stand-in for ksoap2-android's AndroidHttpTransport (see org.ksoap2.SoapEnvelope): posts the
 * envelope over HttpURLConnection and reads the reply into it.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AndroidHttpTransport {

    private static final int TIMEOUT = 20000;
    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    /** Throws on an HTTP error, an unreadable reply or a SOAP Fault. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        byte[] request = soap.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            // A reply with an HTTP error status such as 500 makes getInputStream throw, so a Fault
            // in that reply is never parsed here, where ksoap2 reads the error stream and parses
            // the Fault.
            try (InputStream in = connection.getInputStream()) {
                soap.parse(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}

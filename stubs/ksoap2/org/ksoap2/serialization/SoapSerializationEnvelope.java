/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (see SoapEnvelope): writes the request
 * as a SOAP 1.1 envelope and reads the result element of the reply.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the arguments are written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's result element as a SoapPrimitive; null before a call or when it had none. */
    public Object getResponse() {
        return bodyIn;
    }

    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append(dotNet ? ">" : " xmlns=\"\">")
                    .append(escape(property.value == null ? "" : property.value.toString()))
                    .append("</").append(property.name).append('>');
        }
        return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads a reply; a SOAP Fault throws with its faultstring. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
        }
        Element response = firstChild(body);
        if (response == null)
            throw new IOException("empty SOAP body");
        // A Fault throws here with its faultstring, where ksoap2 keeps the Fault as the body and
        // throws it as a SoapFault from getResponse.
        if ("Fault".equals(response.getLocalName())) {
            Node faultString = response.getElementsByTagName("faultstring").item(0);
            throw new IOException("SOAP Fault: " + (faultString == null ? "" : faultString.getTextContent()));
        }
        Element result = firstChild(response);
        // Any result element becomes a SoapPrimitive of all its text here, even one with child
        // elements, which ksoap2 would read into a SoapObject.
        bodyIn = result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return (Element) n;
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

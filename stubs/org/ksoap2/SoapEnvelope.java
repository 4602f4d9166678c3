// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not served). Own code, written from the
// calls in VeldaNorSoapClient: the SOAP 1.1 Envelope/Body frame around a request and around a reply.
package org.ksoap2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public abstract class SoapEnvelope {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Writes the content of the Body element. */
    protected abstract void writeBody(StringBuilder out);

    /** Takes the first element inside the reply's Body. */
    protected abstract void readBody(Element content);

    /** The request as a SOAP 1.1 document in UTF-8. */
    public byte[] toBytes() {
        StringBuilder out = new StringBuilder();
        out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        writeBody(out);
        out.append("</soap:Body></soap:Envelope>");
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads a reply; a SOAP Fault is thrown as an IOException carrying its faultstring. */
    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(in);
        Element body = child(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("No SOAP Body in the reply");
        }
        Element content = null;
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                content = (Element) n;
                break;
            }
        }
        if (content != null && "Fault".equals(content.getLocalName()) && ENV.equals(content.getNamespaceURI())) {
            Element faultString = child(content, "faultstring");
            throw new IOException("SOAP Fault: " + (faultString != null ? faultString.getTextContent() : ""));
        }
        readBody(content);
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }
}

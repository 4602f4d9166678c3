// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is not served).
// Own code, written from the calls in VeldaNorSoapClient: writes the output SoapObject as the
// method element of a SOAP 1.1 Body (the only version written, 110) and reads the reply's Body into
// SoapObjects. getResponse() is the first property of the reply's method-response element: the
// text of a result like "200 OK" as a String, or a SoapObject for a result with nested elements.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: .NET style, the parameters carry no xsi:type. */
    public boolean dotNet;

    private Object bodyOut;
    private Object bodyIn;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        this.bodyOut = soapObject;
    }

    public Object getResponse() {
        if (bodyIn instanceof SoapObject) {
            SoapObject response = (SoapObject) bodyIn;
            return response.getPropertyCount() == 0 ? null : response.getProperty(0);
        }
        return bodyIn;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (bodyOut instanceof SoapObject) {
            writeObject(out, (SoapObject) bodyOut, null);
        }
    }

    private void writeObject(StringBuilder out, SoapObject object, String outerNamespace) {
        out.append('<').append(object.name);
        if (object.namespace != null && !object.namespace.equals(outerNamespace)) {
            out.append(" xmlns=\"").append(escape(object.namespace)).append('"');
        }
        out.append('>');
        for (PropertyInfo property : object.properties) {
            if (property.value instanceof SoapObject) {
                writeObject(out, (SoapObject) property.value, object.namespace);
                continue;
            }
            out.append('<').append(property.name);
            if (property.namespace != null && !property.namespace.equals(object.namespace)) {
                out.append(" xmlns=\"").append(escape(property.namespace)).append('"');
            }
            if (!dotNet && property.type != null) {
                out.append(" xsi:type=\"xsd:").append(property.type == PropertyInfo.INTEGER_CLASS ? "int" : "string").append('"');
            }
            if (property.value == null) {
                out.append(" xsi:nil=\"true\"/>");
            } else {
                out.append('>').append(escape(String.valueOf(property.value))).append("</").append(property.name).append('>');
            }
        }
        out.append("</").append(object.name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    protected void readBody(Element content) {
        bodyIn = content == null ? null : read(content);
    }

    // An element with child elements becomes a SoapObject, one holding only text a String, an empty
    // one an empty SoapObject and one with xsi:nil="true" null.
    private static Object read(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (object == null) {
                    object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
                }
                PropertyInfo property = new PropertyInfo();
                property.setNamespace(n.getNamespaceURI());
                property.setName(n.getLocalName());
                property.setValue(read((Element) n));
                object.addProperty(property);
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (object != null) {
            return object;
        }
        if (text.length() > 0) {
            return text.toString();
        }
        return new SoapObject(element.getNamespaceURI(), element.getLocalName());
    }
}

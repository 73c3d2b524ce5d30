// Stand-in for ksoap2's SoapSerializationEnvelope, which no registry here serves:
// writes a SoapObject as a SOAP 1.1 request and reads an answer's body into nested SoapObjects.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET services want the parameters in the method's namespace. */
    public boolean dotNet;

    /**
     * The version argument is ignored, and write always produces a SOAP 1.1 envelope. ksoap2
     * itself keeps the version to choose the envelope's namespaces.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the answer's body: the method's result. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append("<n0:").append(request.name).append(" xmlns:n0=\"").append(request.namespace).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String tag = (dotNet ? "n0:" : "") + request.names.get(i);
            Object value = request.values.get(i);
            xml.append('<').append(tag).append('>').append(escape(value == null ? "" : value.toString()))
                    .append("</").append(tag).append('>');
        }
        return xml.append("</n0:").append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element answer = firstElement(body);
            bodyIn = answer == null ? null : read(answer);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP answer: " + e, e);
        }
    }

    /** An element with child elements becomes a SoapObject; any other, its text. */
    private static Object read(Element element) {
        if (firstElement(element) == null) {
            // A leaf element gives a plain String in this stub, where ksoap2 gives a SoapPrimitive
            // holding the text.
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                object.addProperty(child.getLocalName(), read((Element) child));
            }
        }
        return object;
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

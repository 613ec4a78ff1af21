/*
 * Stand-in for the kSOAP2 library (org.ksoap2), written from the app's own calls (WebService).
 * SoapSerializationEnvelope writes the SoapObject given to setOutputSoapObject as the Body of the
 * request (an Integer as xsd:int, null as xsi:nil, anything else as xsd:string from its text),
 * and keeps the text of the first child element of the response element, which getResponse
 * returns as a String (null when that child is xsi:nil or missing). No complex types or arrays
 * are read.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.Writer;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        this.request = soapObject;
    }

    /** The result text of the last call, as a String; null when the reply carried none. */
    public Object getResponse() {
        return response;
    }

    @Override
    protected void writeBody(Writer writer) throws IOException {
        if (request == null) {
            return;
        }
        writer.write("<n0:" + request.name + " xmlns:n0=\"" + escape(request.namespace, true) + "\">");
        for (int i = 0; i < request.propertyNames.size(); i++) {
            String name = request.propertyNames.get(i);
            Object value = request.propertyValues.get(i);
            if (value == null) {
                writer.write("<" + name + " i:nil=\"true\" />");
            } else {
                // Long and Boolean values are also typed d:string here, while kSOAP2 writes them
                // as d:long and d:boolean.
                String type = value instanceof Integer ? "d:int" : "d:string";
                writer.write("<" + name + " i:type=\"" + type + "\">" + escape(value.toString(), false) + "</" + name + ">");
            }
        }
        writer.write("</n0:" + request.name + ">");
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        response = null;
        if (parser == null) {
            return;
        }
        // on the response element: its first child holds the result
        if (parser.nextTag() == XmlPullParser.END_TAG) {
            return;
        }
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            return;
        }
        response = parser.nextText();
    }
}

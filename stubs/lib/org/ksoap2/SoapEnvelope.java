/*
 * Stand-in for the kSOAP2 library (org.ksoap2), written from the app's own calls (WebService).
 * SoapEnvelope is the SOAP 1.1 envelope: it writes the request envelope around the body its
 * subclass writes, and reads a reply envelope: the Body's first element is either a Fault, which
 * ends in an IOException carrying the faultstring, or the response, which the subclass reads.
 * Only SOAP 1.1 (VER11) is written; no SOAP 1.2, no headers, no multi-ref or complex types.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.Writer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

    /** SOAP 1.1 */
    public static final int VER11 = 110;

    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public SoapEnvelope(int version) {
    }

    /** Writes the whole request: XML declaration, envelope, empty header and the body. */
    public void write(Writer writer) throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.write("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD + "\" xmlns:v=\"" + ENV + "\">");
        writer.write("<v:Header /><v:Body>");
        writeBody(writer);
        writer.write("</v:Body></v:Envelope>");
        writer.flush();
    }

    /**
     * Reads a reply envelope from a namespace-aware parser placed before the document.
     * A Fault ends in an IOException with its faultstring; otherwise the Body's first element
     * (or none, when the Body is empty) goes to parseBody.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                && "Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            parseBody(null);
            return;
        }
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            String faultcode = null;
            String faultstring = null;
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("faultstring".equals(parser.getName())) {
                    faultstring = parser.nextText();
                } else if ("faultcode".equals(parser.getName())) {
                    faultcode = parser.nextText();
                } else {
                    skip(parser);
                }
            }
            throw new IOException(faultstring != null ? faultstring : "SOAP fault " + faultcode);
        }
        parseBody(parser);
    }

    /** Writes the content of the Body element. */
    protected abstract void writeBody(Writer writer) throws IOException;

    /**
     * Reads the response: the parser stands on the start tag of the Body's first element, or is
     * null when the Body is empty.
     */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    /** Skips the element whose start tag the parser stands on, up to its end tag. */
    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }

    /** Escapes text for element content or, when attribute is true, for a double-quoted attribute value. */
    protected static String escape(String text, boolean attribute) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append(attribute ? "&quot;" : "\"");
                break;
            case '\r':
                // a raw CR would be turned into a line feed by the reading parser
                sb.append("&#13;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

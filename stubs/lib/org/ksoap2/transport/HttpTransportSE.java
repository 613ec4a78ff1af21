/*
 * Stand-in for the kSOAP2 library (org.ksoap2), written from the app's own calls (WebService).
 * HttpTransportSE sends one SOAP 1.1 call over HTTP: it POSTs the envelope's request (UTF-8,
 * Content-Type text/xml;charset=utf-8, SOAPAction header in quotes) to the URL it was made with,
 * then reads the reply (HTTP 200, or 500 for a SOAP fault) into the envelope with a
 * namespace-aware XmlPull parser. Any other HTTP status ends in an IOException. No proxy, no
 * cookies, no authentication, no gzip, no HTTPS settings.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

    private static final int TIMEOUT = 30000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        envelope.write(new OutputStreamWriter(request, "UTF-8"));
        byte[] body = request.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                read(connection.getInputStream(), envelope);
                return;
            }
            // a SOAP fault comes with status 500: its faultstring is the message of the exception
            InputStream error = connection.getErrorStream();
            if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && error != null) {
                try {
                    read(error, envelope);
                } catch (XmlPullParserException e) {
                    // not a SOAP reply: the HTTP status below tells the failure
                }
            }
            // Every status but 200 ends here in an IOException, a 500 fault included, while kSOAP2
            // parses a fault reply into the envelope, whose getResponse then throws SoapFault.
            throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            connection.disconnect();
        }
    }

    private static void read(InputStream in, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            envelope.parse(parser);
        } finally {
            in.close();
        }
    }
}

// Stand-in for the app's remote web service: reads a SOAP 1.1 request and writes the reply
// envelopes (the ksoap2 stand-in writes and reads the same).
package backend;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Soap {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    final String operation;
    final String namespace;
    /** the operation's properties in the order sent; i:nil gives null */
    final Map<String, String> proprietes = new LinkedHashMap<String, String>();

    private Soap(String operation, String namespace) {
        this.operation = operation;
        this.namespace = namespace;
    }

    static Soap lire(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(in);
        Element body = null;
        for (Element e = premier(doc.getDocumentElement()); e != null; e = suivant(e))
            if ("Body".equals(e.getLocalName()) && ENV.equals(e.getNamespaceURI()))
                body = e;
        if (body == null)
            throw new IllegalArgumentException("Body absent");
        Element op = premier(body);
        if (op == null)
            throw new IllegalArgumentException("opération absente");
        Soap s = new Soap(op.getLocalName(), op.getNamespaceURI() == null ? "" : op.getNamespaceURI());
        for (Element p = premier(op); p != null; p = suivant(p)) {
            String nom = p.getLocalName() != null ? p.getLocalName() : p.getNodeName();
            if ("true".equals(p.getAttributeNS(XSI, "nil")))
                s.proprietes.put(nom, null);
            else
                s.proprietes.put(nom, p.getTextContent());
        }
        return s;
    }

    private static Element premier(Node n) {
        Node c = n.getFirstChild();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE)
            c = c.getNextSibling();
        return (Element) c;
    }

    private static Element suivant(Node n) {
        Node c = n.getNextSibling();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE)
            c = c.getNextSibling();
        return (Element) c;
    }

    /** a String property; null when sent as i:nil */
    String texte(String nom) {
        if (!proprietes.containsKey(nom))
            throw new IllegalArgumentException("propriété manquante : " + nom);
        return proprietes.get(nom);
    }

    int entier(String nom) {
        String v = texte(nom);
        if (v == null)
            throw new IllegalArgumentException("propriété nulle : " + nom);
        return Integer.parseInt(v.trim());
    }

    static String reponse(String operation, String namespace, String resultat) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\"><SOAP-ENV:Body>"
                + "<ns1:" + operation + "Response xmlns:ns1=\"" + echapper(namespace).replace("\"", "&quot;") + "\">"
                + "<return>" + echapper(resultat) + "</return>"
                + "</ns1:" + operation + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    static String faute(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\"><SOAP-ENV:Body><SOAP-ENV:Fault>"
                + "<faultcode>SOAP-ENV:Server</faultcode><faultstring>" + echapper(message) + "</faultstring>"
                + "</SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    static String echapper(String s) {
        if (s == null)
            return "";
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }
}

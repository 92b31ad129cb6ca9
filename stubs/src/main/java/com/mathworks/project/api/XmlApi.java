package com.mathworks.project.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host's deployment project framework (XmlApi): XML readers and writers over the JDK's DOM. */
public final class XmlApi {
    private static final XmlApi INSTANCE = new XmlApi();

    public static XmlApi getInstance() {
        return INSTANCE;
    }

    /** Reads an XML text; text that is no XML is refused with an IOException. */
    public XmlReader read(String xml) throws java.io.IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            return new DomReader(doc.getDocumentElement());
        } catch (org.xml.sax.SAXException e) {
            throw new java.io.IOException(e);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public XmlReader read(java.io.File file) throws java.io.IOException {
        return read(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8));
    }

    public XmlWriter create(String rootName) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(rootName);
            doc.appendChild(root);
            return new DomWriter(root);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toXml(Node node) {
        if (node == null) {
            return "";
        }
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element nextSibling(Node n, String name) {
        for (Node s = n == null ? null : n.getNextSibling(); s != null; s = s.getNextSibling()) {
            if (s instanceof Element && (name == null || s.getNodeName().equals(name))) {
                return (Element) s;
            }
        }
        return null;
    }

    private static Element firstChild(Node n, String name) {
        for (Node s = n == null ? null : n.getFirstChild(); s != null; s = s.getNextSibling()) {
            if (s instanceof Element && (name == null || s.getNodeName().equals(name))) {
                return (Element) s;
            }
        }
        return null;
    }

    private static final class DomReader implements XmlReader {
        private final Element fElement;

        DomReader(Element element) {
            fElement = element;
        }

        public String readAttribute(String name) {
            return fElement != null && fElement.hasAttribute(name) ? fElement.getAttribute(name) : null;
        }

        public Map<String, String> readAttributes() {
            Map<String, String> map = new LinkedHashMap<String, String>();
            if (fElement != null) {
                NamedNodeMap attrs = fElement.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
                }
            }
            return map;
        }

        public XmlReader getChild(String... path) {
            Element e = fElement;
            if (path.length == 0) {
                return new DomReader(firstChild(e, null));
            }
            for (String name : path) {
                e = firstChild(e, name);
            }
            return new DomReader(e);
        }

        public boolean isPresent() {
            return fElement != null;
        }

        public XmlReader next() {
            return new DomReader(nextSibling(fElement, fElement == null ? null : fElement.getNodeName()));
        }

        public String getXML() {
            return toXml(fElement);
        }

        public String readText(String child) {
            return getChild(child).readText();
        }

        public String readText() {
            return fElement == null ? null : fElement.getTextContent();
        }

        public String getCurrentElementName() {
            return fElement == null ? null : fElement.getNodeName();
        }

        public java.util.List<String> readTextList(String child) {
            java.util.List<String> texts = new java.util.ArrayList<String>();
            for (XmlReader r = getChild(child); r.isPresent(); r = r.next()) {
                texts.add(r.readText());
            }
            return texts;
        }

        public void loop(XmlLooper looper, String... path) {
            XmlReader r = getChild(path);
            for (; r.isPresent(); r = r.next()) {
                looper.iterate(r);
            }
        }
    }

    private static final class DomWriter implements XmlWriter {
        private final Element fElement;

        DomWriter(Element element) {
            fElement = element;
        }

        public String getXML() {
            return toXml(fElement);
        }

        public void writeAttribute(String name, Object value) {
            if (value != null) {
                fElement.setAttribute(name, String.valueOf(value));
            }
        }

        public XmlWriter createElement(String name) {
            Element e = fElement.getOwnerDocument().createElement(name);
            fElement.appendChild(e);
            return new DomWriter(e);
        }

        public void writeText(String child, Object... values) {
            StringBuilder text = new StringBuilder();
            for (Object value : values == null ? new Object[] { null } : values) {
                text.append(value == null ? "" : String.valueOf(value));
            }
            createElement(child).writeText(text.toString());
        }

        public void writeText(String text) {
            fElement.appendChild(fElement.getOwnerDocument().createTextNode(text));
        }

        public void writeXML(String xml) {
            Element e;
            try {
                e = ((DomReader) getInstance().read(xml)).fElement;
            } catch (java.io.IOException x) {
                throw new IllegalArgumentException(x);
            }
            fElement.appendChild(fElement.getOwnerDocument().importNode(e, true));
        }
    }
}

package com.mathworks.cmlink.util.system;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;

/*
 * Stand-in for the host's source-control library class (com.mathworks.cmlink.util.system, in no
 * part): loads and saves DOM documents through the JDK's XML parser and transformer. Called members
 * only.
 */
public final class XMLUtil {
    private XMLUtil() {
    }

    public static Document xmlDocLoader(InputSource source) throws InvalidXMLFileException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
        } catch (Exception e) {
            throw new InvalidXMLFileException(e);
        }
    }

    public static Document xmlDocLoader(File file) throws InvalidXMLFileException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new InvalidXMLFileException(e);
        }
    }

    public static void xmlDocSaver(File file, Document document) throws java.io.IOException {
        try {
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (javax.xml.transform.TransformerException e) {
            throw new java.io.IOException(e);
        }
    }
}

/*
 * Stand-in for the host's core-properties reader (com.mathworks.toolbox.shared.slsf_desktop_integration,
 * which no part holds): reads the category and description of a package's core properties part
 * (metadata/coreProperties.xml, the OPC cp:coreProperties element) with the JDK's DOM parser.
 */
package com.mathworks.toolbox.shared.slsf_desktop_integration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CorePropertiesReader {
    private final Document fDocument;

    /**
     * Reads the part from the stream's current position to its end; the stream stays open (a zip
     * stream goes on to its next entry).
     */
    public CorePropertiesReader(InputStream stream) throws IOException {
        byte[] bytes = stream.readAllBytes();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            fDocument = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    public String getCategory() {
        return getProperty("category");
    }

    public String getDescription() {
        return getProperty("description");
    }

    /** The text of the first property element of that local name (any namespace), or "". */
    private String getProperty(String localName) {
        NodeList nodes = fDocument.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}

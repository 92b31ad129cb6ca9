package com.mathworks.toolbox.testmeas.browser;

import com.mathworks.services.Prefs;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the browser's settings file, in the preferences directory: one element a toolbox, which
 * each client fills with its own settings.
 */
public class BrowserConfigFileWriter {

    static final String ROOT = "BrowserConfig";

    private final File file;
    private Document document;

    public BrowserConfigFileWriter(String fileName) {
        file = new File(Prefs.getPropertyDirectory(), fileName);
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement(ROOT));
        } catch (Exception e) {
            document = null;
        }
    }

    /** Adds the element under which the toolbox's client writes its settings. */
    public Element addToolboxNode(String toolboxName) {
        Element element = document.createElement(toolboxName);
        document.getDocumentElement().appendChild(element);
        return element;
    }

    /** Adds an element named name under parent, for one saved item of the client. */
    public Element addNode(Element parent, String name) {
        Element element = document.createElement(name);
        parent.appendChild(element);
        return element;
    }

    public Document getDocument() {
        return document;
    }

    public void saveToFile() {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (Exception e) {
            System.out.println("Unable to save " + file + ": " + e.getMessage());
        }
    }
}

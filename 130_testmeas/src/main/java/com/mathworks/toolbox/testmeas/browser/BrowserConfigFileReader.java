package com.mathworks.toolbox.testmeas.browser;

import com.mathworks.services.Prefs;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the browser's settings file that BrowserConfigFileWriter wrote. Without the file, or with
 * one that can't be read, every toolbox's section is null.
 */
public class BrowserConfigFileReader {

    private Document document;

    public BrowserConfigFileReader(String fileName) {
        File file = new File(Prefs.getPropertyDirectory(), fileName);
        if (file.isFile()) {
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            } catch (Exception e) {
                document = null;
            }
        }
    }

    /** The toolbox's section, or null when the file has none. */
    public Node getToolboxNode(String toolboxName) {
        if (document == null) {
            return null;
        }
        NodeList list = document.getDocumentElement().getElementsByTagName(toolboxName);
        return list.getLength() == 0 ? null : list.item(0);
    }
}

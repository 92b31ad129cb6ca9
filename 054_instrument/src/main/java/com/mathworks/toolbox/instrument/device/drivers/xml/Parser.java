package com.mathworks.toolbox.instrument.device.drivers.xml;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an XML instrument driver file (.mdd, as the driver editor writes it): parse it, then ask
 * for its values; dispose lets go of the document.
 */
public class Parser {

    private final String fileName;
    private Element root;

    public Parser(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads the file.
     *
     * @throws TMException - If the file cannot be read or is no instrument driver.
     */
    public void parse() throws TMException {
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(fileName)).getDocumentElement();
        } catch (Exception e) {
            throw new TMException("The driver " + fileName + " could not be read.");
        }
        if (!root.getTagName().equals("InstrumentDriver"))
            throw new TMException(fileName + " is not an instrument driver.");
    }

    /** The driver's type: 0 for an engine interface driver, else the kind of its library. */
    public int getDriverTypeId() {
        NodeList types = root.getElementsByTagName("DriverType");
        return types.getLength() == 0 ? 0 : Integer.parseInt(types.item(0).getTextContent().trim());
    }

    public void dispose() {
        root = null;
    }
}

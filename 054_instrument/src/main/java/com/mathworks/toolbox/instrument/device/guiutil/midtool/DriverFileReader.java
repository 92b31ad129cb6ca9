package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML driver file that DriverFileWriter wrote into a driver model.
 */
public class DriverFileReader {

    private final DriverModel model;

    public DriverFileReader(DriverModel model) {
        this.model = model;
    }

    /**
     * Reads the file into the model.
     *
     * @throws TMException - If the file cannot be read or is no driver file.
     */
    public void readXML(String fileName) throws TMException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(fileName)).getDocumentElement();
        } catch (Exception e) {
            throw new TMException("The driver " + fileName + " could not be read.");
        }
        if (!root.getTagName().equals("InstrumentDriver"))
            throw new TMException(fileName + " is not an instrument driver.");

        model.setFileVersion(text(root, "FileVersion"));
        model.setDriverName(text(root, "DriverName"));
        model.setDriverType(Integer.parseInt(text(root, "DriverType")));
        model.setInstrumentType(text(root, "InstrumentType"));
        model.setInstrumentManufacturer(text(root, "InstrumentManufacturer"));
        model.setInstrumentModel(text(root, "InstrumentModel"));
        model.setInstrumentVersion(text(root, "InstrumentVersion"));
        model.setIdentifyCommand(text(root, "Identify"));
        model.setResetCommand(text(root, "Reset"));
        model.setSelfTestCommand(text(root, "Selftest"));
        model.setErrorCommand(text(root, "Error"));
        model.setCreateInitMCode(text(root, "CreateInitCode"));

        Element connect = child(root, "ConnectInitCode");
        model.setConnectInitType(Integer.parseInt(connect.getAttribute("type")));
        model.setConnectInitMCode(text(connect, "MCode"));
        model.setConnectInitCode(texts(connect, "Command"));
        Element cleanup = child(root, "CleanupCode");
        model.setDisconnectType(Integer.parseInt(cleanup.getAttribute("type")));
        model.setDisconnectMCode(text(cleanup, "MCode"));
        model.setDisconnectCode(texts(cleanup, "Command"));

        for (Element g : children(root, "Group")) {
            DriverGroup group = model.getGroup(g.getAttribute("name"));
            if (group == null) {
                group = model.createGroup(g.getAttribute("name"));
                model.add(group);
            }
            for (Element p : children(g, "Property"))
                model.add(readProperty(p, group));
            for (Element f : children(g, "Function")) {
                DriverFunction function = model.createFunction(f.getAttribute("name"), group);
                function.setCodeType(Integer.parseInt(f.getAttribute("codeType")));
                function.setDescription(text(f, "Description"));
                function.setInputs(texts(f, "Input"));
                function.setMCodeToEvaluate(text(f, "MCode"));
                for (Element c : children(f, "Command"))
                    function.addCommand(c.getTextContent(), c.getAttribute("outputType"), c.getAttribute("outputFormat"));
                model.add(function);
            }
        }
    }

    private DriverProperty readProperty(Element e, DriverGroup group) {
        DriverProperty p = new DriverProperty(e.getAttribute("name"), group);
        p.setCodeType(Integer.parseInt(e.getAttribute("codeType")));
        p.setReadOnly(e.getAttribute("readOnly"));
        p.setDescription(text(e, "Description"));
        p.setConfigureCommand(text(e, "ConfigureCommand"));
        p.setQueryCommand(text(e, "QueryCommand"));
        p.setGetCodeToEvaluate(text(e, "GetCode"));
        p.setSetCodeToEvaluate(text(e, "SetCode"));
        for (Element t : children(e, "Type")) {
            DriverDataType dt = new DriverDataType();
            dt.setDataType(Integer.parseInt(t.getAttribute("dataType")));
            dt.setConstraintType(Integer.parseInt(t.getAttribute("constraint")));
            for (Element v : children(t, "Value"))
                dt.addDoubleEnum(Double.valueOf(v.getTextContent()));
            for (Element v : children(t, "Enum")) {
                dt.addStringEnumKey(v.getAttribute("key"));
                dt.addStringEnumVal(v.getTextContent());
            }
            p.addPropertyType(dt);
        }
        return p;
    }

    private static Vector<Element> children(Element parent, String tag) {
        Vector<Element> found = new Vector<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
                found.add((Element) n);
        }
        return found;
    }

    private static Element child(Element parent, String tag) throws TMException {
        Vector<Element> found = children(parent, tag);
        if (found.isEmpty())
            throw new TMException("The driver has no " + tag + ".");
        return found.get(0);
    }

    private static String text(Element parent, String tag) {
        Vector<Element> found = children(parent, tag);
        return found.isEmpty() ? "" : found.get(0).getTextContent();
    }

    private static Vector<String> texts(Element parent, String tag) {
        Vector<String> found = new Vector<>();
        for (Element e : children(parent, tag))
            found.add(e.getTextContent());
        return found;
    }
}

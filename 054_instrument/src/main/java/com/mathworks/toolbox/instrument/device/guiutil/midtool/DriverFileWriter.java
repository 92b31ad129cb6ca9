package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a driver model as an XML driver file (.mdd). DriverFileReader reads it back.
 */
public class DriverFileWriter {

    private final DriverModel model;
    private Document doc;

    public DriverFileWriter(DriverModel model) {
        this.model = model;
    }

    /**
     * Builds the XML document of the model.
     */
    public Document createDocument() {
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element root = doc.createElement("InstrumentDriver");
        doc.appendChild(root);
        add(root, "FileVersion", model.getFileVersion());
        add(root, "DriverName", model.getDriverName());
        add(root, "DriverType", String.valueOf(model.getDriverType()));
        add(root, "InstrumentType", model.getInstrumentType());
        add(root, "InstrumentManufacturer", model.getInstrumentManufacturer());
        add(root, "InstrumentModel", model.getInstrumentModel());
        add(root, "InstrumentVersion", model.getInstrumentVersion());
        add(root, "Identify", model.getIdentifyCommand());
        add(root, "Reset", model.getResetCommand());
        add(root, "Selftest", model.getSelfTestCommand());
        add(root, "Error", model.getErrorCommand());
        add(root, "CreateInitCode", model.getCreateInitMCode());
        addCode(root, "ConnectInitCode", model.getConnectInitType(), model.getConnectInitMCode(),
                model.getConnectInitCode());
        addCode(root, "CleanupCode", model.getDisconnectType(), model.getDisconnectMCode(),
                model.getDisconnectCode());

        DriverGroup[] groups = model.getGroups();
        for (int i = 0; i < groups.length; i++) {
            Element group = add(root, "Group", null);
            group.setAttribute("name", groups[i].getName());
            Vector<Object> props = groups[i].getProperties();
            for (int j = 0; j < props.size(); j++)
                addProperty(group, (DriverProperty) props.get(j));
            Vector<DriverFunction> funcs = groups[i].getFunctions();
            for (int j = 0; j < funcs.size(); j++) {
                Element f = add(group, "Function", null);
                f.setAttribute("name", funcs.get(j).getName());
                f.setAttribute("codeType", String.valueOf(funcs.get(j).getCodeType()));
                addFunction(f, funcs.get(j));
            }
        }
        return doc;
    }

    /**
     * Writes the model to the file.
     *
     * @throws TMException - If the file cannot be written.
     */
    public void writeXML(String fileName) throws TMException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(createDocument()), new StreamResult(new File(fileName)));
        } catch (TransformerException e) {
            throw new TMException("The driver could not be saved to " + fileName + ".");
        }
    }

    private void addCode(Element root, String tag, int type, String mCode, Vector<String> commands) {
        Element code = add(root, tag, null);
        code.setAttribute("type", String.valueOf(type));
        add(code, "MCode", mCode);
        for (int i = 0; i < commands.size(); i++)
            add(code, "Command", commands.get(i));
    }

    private void addFunction(Element e, DriverFunction f) {
        add(e, "Description", f.getDescription());
        for (int i = 0; i < f.getInputs().size(); i++)
            add(e, "Input", (String) f.getInputs().get(i));
        add(e, "MCode", f.getMCodeToEvaluate());
        for (int i = 0; i < f.getCommandCount(); i++) {
            Element c = add(e, "Command", f.getCommand(i));
            c.setAttribute("outputType", f.getOutputType(i));
            c.setAttribute("outputFormat", f.getOutputFormat(i));
        }
    }

    private void addProperty(Element group, DriverProperty p) {
        Element e = add(group, "Property", null);
        e.setAttribute("name", p.getName());
        e.setAttribute("codeType", String.valueOf(p.getCodeType()));
        e.setAttribute("readOnly", p.getReadOnly());
        add(e, "Description", p.getDescription());
        add(e, "ConfigureCommand", p.getConfigureCommand());
        add(e, "QueryCommand", p.getQueryCommand());
        add(e, "GetCode", p.getGetCodeToEvaluate());
        add(e, "SetCode", p.getSetCodeToEvaluate());
        Vector<DriverDataType> types = p.getPropertyTypes();
        for (int i = 0; i < types.size(); i++) {
            DriverDataType dt = types.get(i);
            Element t = add(e, "Type", null);
            t.setAttribute("dataType", String.valueOf(dt.getDataType()));
            t.setAttribute("constraint", String.valueOf(dt.getConstraintType()));
            for (int j = 0; j < dt.getDoubleEnums().size(); j++)
                add(t, "Value", String.valueOf(dt.getDoubleEnums().get(j)));
            for (int j = 0; j < dt.getStringEnumKeys().size(); j++)
                add(t, "Enum", dt.getStringEnumVals().get(j)).setAttribute("key", dt.getStringEnumKeys().get(j));
        }
    }

    private Element add(Element parent, String tag, String text) {
        Element e = doc.createElement(tag);
        if (text != null)
            e.setTextContent(text);
        parent.appendChild(e);
        return e;
    }
}

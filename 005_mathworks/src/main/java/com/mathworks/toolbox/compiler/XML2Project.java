package com.mathworks.toolbox.compiler;

import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Reads a project file that Project.save() wrote. */
public class XML2Project {

    private static String text(Element parent, String tag) {
        NodeList l = parent.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    public static Project convert(String file) throws SAXException, IOException {
        Document doc;
        try {
            doc = XMLUtils.parse(new File(file));
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
        ProjectDefinitions.getInstance();
        Element root = doc.getDocumentElement();
        Element mcc = (Element) root.getElementsByTagName("MCCProperties").item(0);
        Element wrapper = mcc == null ? null : (Element) mcc.getElementsByTagName("wrapper").item(0);
        Target target = wrapper == null ? null : Target.getTarget(text(wrapper, "type"));
        if (target == null) {
            throw new SAXException("Not a deployment project file: " + file);
        }
        File f = new File(file).getAbsoluteFile();
        Project prj = new Project(f.getName(), f.getParent(), target);
        CompilerFlags flags = prj.getFlags();
        String output = text(mcc, "output");
        if (output == null) output = text(wrapper, "component_name");
        if (output != null) flags.set_outputName(output);
        if (text(mcc, "output_dir") != null) flags.set_outputDir(text(mcc, "output_dir"));
        if (text(mcc, "intermediate_dir") != null) flags.set_intermediateDir(text(mcc, "intermediate_dir"));
        NodeList cats = root.getElementsByTagName("category");
        for (int i = 0; i < cats.getLength() && i < prj.getCategories().size(); i++) {
            Element c = (Element) cats.item(i);
            Category cat = prj.getCategory(i);
            if (cat.isModifiable()) cat.setName(c.getAttribute("name"));
            NodeList files = c.getElementsByTagName("file");
            for (int j = 0; j < files.getLength(); j++) {
                cat.addFile(files.item(j).getTextContent().trim());
            }
        }
        Element pkg = (Element) root.getElementsByTagName("packaging").item(0);
        if (pkg != null) {
            if (text(pkg, "name") != null) prj.getPackageInfo().setName(text(pkg, "name"));
            Element add = (Element) pkg.getElementsByTagName("additional_files").item(0);
            if (add != null) {
                NodeList files = add.getElementsByTagName("file");
                for (int j = 0; j < files.getLength(); j++) {
                    prj.getPackageInfo().addFiles(files.item(j).getTextContent().trim());
                }
            }
        }
        return prj;
    }
}

package com.mathworks.toolbox.matlab.guide.template;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the list of GUI templates, templateinfo.xml: groups of templates, one of them the default.
 * <pre>
 * &lt;templates default="0"&gt;
 *   &lt;group name="GUIDE templates"&gt;
 *     &lt;template name="Blank GUI (Default)" file="blank" preview="blank.png"/&gt;
 *   &lt;/group&gt;
 * &lt;/templates&gt;
 * </pre>
 * A template's file (its layout, without extension) and preview are relative to the list's folder.
 */
public class TemplateParser
{
    private final List<String> fGroupNames = new ArrayList<String>();

    private final List<TemplateInfo[]> fGroups = new ArrayList<TemplateInfo[]>();

    private int fDefaultGroup;

    public void parseTemplateInfo(String xmlFile) throws Exception
    {
        File file = new File(xmlFile);
        File folder = file.getAbsoluteFile().getParentFile();
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element root = document.getDocumentElement();
        NodeList groups = root.getElementsByTagName("group");
        for (int g = 0; g < groups.getLength(); g++) {
            Element group = (Element) groups.item(g);
            NodeList entries = group.getElementsByTagName("template");
            TemplateInfo[] templates = new TemplateInfo[entries.getLength()];
            for (int t = 0; t < templates.length; t++) {
                Element entry = (Element) entries.item(t);
                String preview = entry.getAttribute("preview");
                templates[t] = new TemplateInfo(entry.getAttribute("name"),
                        new File(folder, entry.getAttribute("file")).getPath(),
                        preview.isEmpty() ? null : new File(folder, preview).getPath());
            }
            fGroupNames.add(group.getAttribute("name"));
            fGroups.add(templates);
        }
        String defaultGroup = root.getAttribute("default");
        fDefaultGroup = defaultGroup.isEmpty() ? 0 : Integer.parseInt(defaultGroup.trim());
    }

    /** The groups' names; null when the list holds no group. */
    public String[] getTemplateGroupNames()
    {
        return fGroupNames.isEmpty() ? null : fGroupNames.toArray(new String[0]);
    }

    public int getDefaultGroupIndex()
    {
        return fDefaultGroup;
    }

    /** The templates of the group; null when there is no such group. */
    public TemplateInfo[] getTemplates(int groupIndex)
    {
        return groupIndex >= 0 && groupIndex < fGroups.size() ? fGroups.get(groupIndex) : null;
    }
}

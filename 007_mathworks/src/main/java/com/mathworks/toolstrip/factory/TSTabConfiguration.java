package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.toolstrip.components.ButtonOrientation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Locale;
import java.util.zip.DataFormatException;

/**
 * The layout of a toolstrip tab: its sections, in order, and the tools (from tool sets) each
 * section shows. Built in code, or read from a tab file:
 * <pre>
 * &lt;tab id="home" label="&amp;Home" context_id="..."&gt;
 *   &lt;section id="file" label="File" layout="fixed|flow" priority="2"&gt;
 *     &lt;tool id="run" toolset_id="mytools" orientation="vertical|horizontal|auto" optional="true"/&gt;
 *     &lt;separator/&gt;
 *   &lt;/section&gt;
 * &lt;/tab&gt;
 * </pre>
 */
public class TSTabConfiguration {
    /** FIXED sections arrange their tools in columns (a separator starts one); FLOW ones in a row. */
    public enum SectionLayoutType {
        FIXED, FLOW
    }

    private static final String TAB_TAG = "tab";
    private static final String SECTION_TAG = "section";
    private static final String TOOL_TAG = "tool";
    private static final String SEPARATOR_TAG = "separator";

    private final String fContextName;
    private final String fName;
    private final String fLabel;
    private final List<Section> fSections = new ArrayList<Section>();
    private ResourceBundle fResources;
    private String fDefaultToolSetName;
    private String fContributeToName;

    public TSTabConfiguration(String name, String label) {
        this(null, name, label);
    }

    public TSTabConfiguration(String contextName, String name, String label) {
        fContextName = contextName;
        fName = name;
        fLabel = label;
    }

    /**
     * A tab whose tools come from the given tool set unless they name their own, and whose
     * sections added without a label take it from the bundle ("Section.<name>.Label").
     */
    public TSTabConfiguration(String contextName, String name, String label, ResourceBundle resources,
                              String defaultToolSetName) {
        this(contextName, name, label);
        fResources = resources;
        fDefaultToolSetName = defaultToolSetName;
    }

    public TSTabConfiguration(SimpleElement tabElement) throws DataFormatException {
        if (!TAB_TAG.equals(tabElement.getTagName())) {
            throw new DataFormatException("Expected <" + TAB_TAG + ">, found <" + tabElement.getTagName() + ">");
        }
        fName = XMLUtils.readIdAttribute(tabElement, TAB_TAG);
        fLabel = tabElement.hasAttribute("label") ? tabElement.getAttribute("label") : fName;
        fContextName = tabElement.hasAttribute("context_id") ? tabElement.getAttribute("context_id") : null;
        SimpleNodeList sections = tabElement.getChildrenByTagName(SECTION_TAG);
        for (int i = 0; i < sections.getLength(); i++) {
            SimpleElement s = (SimpleElement) sections.item(i);
            String name = XMLUtils.readIdAttribute(s, SECTION_TAG);
            String layout = s.hasAttribute("layout") ? s.getAttribute("layout").toUpperCase(Locale.ENGLISH) : "FIXED";
            Section section;
            try {
                section = addSection(name, s.hasAttribute("label") ? s.getAttribute("label") : name, SectionLayoutType.valueOf(layout));
            } catch (IllegalArgumentException e) {
                throw new DataFormatException("Unknown section layout " + layout);
            }
            section.fPriority = XMLUtils.readIntegerAttribute(s, "priority", section.fPriority);
            section.fVisible = XMLUtils.readBooleanAttribute(s, "visible", true);
            SimpleNodeList children = s.getChildElements();
            for (int j = 0; j < children.getLength(); j++) {
                SimpleElement t = (SimpleElement) children.item(j);
                if (SEPARATOR_TAG.equals(t.getTagName())) {
                    addSeparator(name);
                } else if (TOOL_TAG.equals(t.getTagName())) {
                    ToolParameters p = new ToolParameters(XMLUtils.readIdAttribute(t, TOOL_TAG),
                            t.hasAttribute("toolset_id") ? t.getAttribute("toolset_id") : null);
                    if (t.hasAttribute("orientation")) {
                        try {
                            p.setOrientation(ButtonOrientation.valueOf(t.getAttribute("orientation").toUpperCase(Locale.ENGLISH)));
                        } catch (IllegalArgumentException e) {
                            throw new DataFormatException("Unknown orientation " + t.getAttribute("orientation"));
                        }
                    }
                    p.setOptional(XMLUtils.readBooleanAttribute(t, "optional", false));
                    p.setVisible(XMLUtils.readBooleanAttribute(t, "visible", true));
                    addTool(name, p);
                }
            }
        }
    }

    public String getContextName() {
        return fContextName;
    }

    public String getName() {
        return fName;
    }

    public String getLabel() {
        return fLabel;
    }

    /** The tab whose sections this one's are added to instead of standing as a tab, or null. */
    public String getContributeToName() {
        return fContributeToName;
    }

    public void setContributeToName(String tabName) {
        fContributeToName = tabName;
    }

    public List<Section> getSections() {
        return Collections.unmodifiableList(fSections);
    }

    /** The section of that name, or null. */
    public Section getSection(String name) {
        for (Section section : fSections) {
            if (section.fName.equals(name)) {
                return section;
            }
        }
        return null;
    }

    /** The tool of that name and tool set in the named section, or null. */
    public Tool findTool(String sectionName, String toolName, String toolSetName) {
        Section section = getSection(sectionName);
        if (section != null) {
            for (Tool tool : section.fTools) {
                if (!tool.isSeparator() && toolName.equals(tool.getName())
                        && (toolSetName == null || toolSetName.equals(tool.getToolSetName()))) {
                    return tool;
                }
            }
        }
        return null;
    }

    public Section addSection(String name, String label) {
        return addSection(name, label, SectionLayoutType.FIXED);
    }

    public Section addSection(String name, String label, SectionLayoutType layoutType) {
        if (label == null && fResources != null && fResources.containsKey("Section." + name + ".Label")) {
            label = fResources.getString("Section." + name + ".Label");
        }
        Section section = new Section(name, label, layoutType);
        fSections.add(section);
        return section;
    }

    public boolean removeSection(String name) {
        return fSections.remove(getSection(name));
    }

    public void addTool(String sectionName, ToolParameters parameters) {
        if (parameters.fToolSetName == null) {
            parameters.setToolSetName(fDefaultToolSetName);
        }
        requireSection(sectionName).fTools.add(new Tool(parameters));
    }

    /**
     * Puts the tool in the named section just before the tool of that name and tool set, or last
     * when that tool is not there. Parameters with no tool name put a separator there.
     */
    public void insertBefore(String sectionName, String toolName, String toolSetName, ToolParameters parameters) {
        if (parameters.fToolSetName == null) {
            parameters.setToolSetName(fDefaultToolSetName);
        }
        Section section = requireSection(sectionName);
        int at = section.fTools.indexOf(findTool(sectionName, toolName, toolSetName));
        section.fTools.add(at < 0 ? section.fTools.size() : at, new Tool(parameters.fName == null ? null : parameters));
    }

    public void addSeparator(String sectionName) {
        requireSection(sectionName).fTools.add(new Tool(null));
    }

    /** Removes the tool of that name and tool set from the named section; false if it is not there. */
    public boolean removeTool(String sectionName, String toolName, String toolSetName) {
        Tool tool = findTool(sectionName, toolName, toolSetName);
        return tool != null && getSection(sectionName).fTools.remove(tool);
    }

    private Section requireSection(String name) {
        Section section = getSection(name);
        if (section == null) {
            throw new IllegalArgumentException("No section " + name + " in tab " + fName);
        }
        return section;
    }

    public static class Section {
        private final String fName;
        private final String fLabel;
        private final SectionLayoutType fLayoutType;
        private final List<Tool> fTools = new ArrayList<Tool>();
        private int fPriority;
        private boolean fVisible = true;

        Section(String name, String label, SectionLayoutType layoutType) {
            fName = name;
            fLabel = label;
            fLayoutType = layoutType;
        }

        public String getName() {
            return fName;
        }

        public String getLabel() {
            return fLabel;
        }

        public SectionLayoutType getLayoutType() {
            return fLayoutType;
        }

        public int getPriority() {
            return fPriority;
        }

        public Section setPriority(int priority) {
            fPriority = priority;
            return this;
        }

        public boolean isVisible() {
            return fVisible;
        }

        public Section setVisible(boolean visible) {
            fVisible = visible;
            return this;
        }

        /** Whether the section has no tool (separators aside). */
        public boolean isEmpty() {
            for (Tool tool : fTools) {
                if (!tool.isSeparator()) {
                    return false;
                }
            }
            return true;
        }

        public List<Tool> getTools() {
            return Collections.unmodifiableList(fTools);
        }
    }

    public static class Tool {
        private final ToolParameters fParameters;

        Tool(ToolParameters parameters) {
            fParameters = parameters;
        }

        public boolean isSeparator() {
            return fParameters == null;
        }

        public String getName() {
            return fParameters == null ? null : fParameters.fName;
        }

        public String getToolSetName() {
            return fParameters == null ? null : fParameters.fToolSetName;
        }

        public boolean isVisible() {
            return fParameters == null || fParameters.fVisible;
        }

        public void setVisible(boolean visible) {
            if (fParameters != null) {
                fParameters.fVisible = visible;
            }
        }

        public boolean isOptional() {
            return fParameters != null && fParameters.fOptional;
        }

        public ButtonOrientation getOrientation() {
            return fParameters == null ? ButtonOrientation.AUTO : fParameters.fOrientation;
        }

        /** A SwingConstants alignment in the tool's cell, or null for the layout's default. */
        public Integer getHorizontalAlignment() {
            return fParameters == null ? null : fParameters.fHorizontalAlignment;
        }

        public Integer getVerticalAlignment() {
            return fParameters == null ? null : fParameters.fVerticalAlignment;
        }
    }

    public static class ToolParameters {
        private final String fName;
        private String fToolSetName;
        private ButtonOrientation fOrientation = ButtonOrientation.AUTO;
        private Integer fHorizontalAlignment;
        private Integer fVerticalAlignment;
        private boolean fOptional;
        private boolean fVisible = true;

        public ToolParameters(String name) {
            this(name, null);
        }

        public ToolParameters(String name, String toolSetName) {
            fName = name;
            fToolSetName = toolSetName;
        }

        public ToolParameters setToolSetName(String toolSetName) {
            fToolSetName = toolSetName;
            return this;
        }

        public ToolParameters setOrientation(ButtonOrientation orientation) {
            fOrientation = orientation;
            return this;
        }

        public ToolParameters setHorizontalAlignment(int alignment) {
            fHorizontalAlignment = alignment;
            return this;
        }

        public ToolParameters setVerticalAlignment(int alignment) {
            fVerticalAlignment = alignment;
            return this;
        }

        public ToolParameters setOptional(boolean optional) {
            fOptional = optional;
            return this;
        }

        public ToolParameters setVisible(boolean visible) {
            fVisible = visible;
            return this;
        }
    }
}

package com.mathworks.toolstrip.factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Where a tool sits on a toolstrip: its context, tab and section, then the tools it is nested in
 * and the tool itself, each with its tool set. A common tool is shared between contexts.
 */
public final class TSToolPath {
    private final String fContextName;
    private final String fTabName;
    private final String fSectionName;
    private final List<String[]> fTools;
    private final boolean fCommon;

    public TSToolPath(String tabName, String sectionName) {
        this((String) null, tabName, sectionName);
    }

    public TSToolPath(String contextName, String tabName, String sectionName) {
        this(contextName, tabName, sectionName, Collections.<String[]>emptyList(), false);
    }

    /** The path of a tool inside the tool at parent. */
    public TSToolPath(TSToolPath parent, String toolName, String toolSetName) {
        this(parent, toolName, toolSetName, false);
    }

    public TSToolPath(TSToolPath parent, String toolName, String toolSetName, boolean common) {
        this(parent.fContextName, parent.fTabName, parent.fSectionName, append(parent.fTools, toolName, toolSetName), common);
    }

    /** The same path, marked common or not. */
    public TSToolPath(TSToolPath path, boolean common) {
        this(path.fContextName, path.fTabName, path.fSectionName, path.fTools, common);
    }

    private TSToolPath(String contextName, String tabName, String sectionName, List<String[]> tools, boolean common) {
        fContextName = contextName;
        fTabName = tabName;
        fSectionName = sectionName;
        fTools = Collections.unmodifiableList(new ArrayList<String[]>(tools));
        fCommon = common;
    }

    private static List<String[]> append(List<String[]> tools, String toolName, String toolSetName) {
        List<String[]> result = new ArrayList<String[]>(tools);
        result.add(new String[] {toolName, toolSetName});
        return result;
    }

    public TSToolPath appendTool(String toolName, String toolSetName) {
        return new TSToolPath(this, toolName, toolSetName);
    }

    public String getContextName() {
        return fContextName;
    }

    public String getTabName() {
        return fTabName;
    }

    public String getSectionName() {
        return fSectionName;
    }

    /** The last tool of the path, or null when the path ends at its section. */
    public String getToolName() {
        return fTools.isEmpty() ? null : fTools.get(fTools.size() - 1)[0];
    }

    public String getToolSetName() {
        return fTools.isEmpty() ? null : fTools.get(fTools.size() - 1)[1];
    }

    public boolean isCommon() {
        return fCommon;
    }

    /** The number of tools the last one is nested in. */
    public int getAncestorCount() {
        return Math.max(0, fTools.size() - 1);
    }

    public String getAncestorTool(int index) {
        return fTools.get(index)[0];
    }

    public String getAncestorToolSet(int index) {
        return fTools.get(index)[1];
    }

    /** Whether the path ends with this tool. */
    public boolean isToolOnPath(String toolName, String toolSetName) {
        return Objects.equals(toolName, getToolName()) && Objects.equals(toolSetName, getToolSetName());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TSToolPath)) {
            return false;
        }
        TSToolPath p = (TSToolPath) o;
        if (!Objects.equals(fTabName, p.fTabName) || !Objects.equals(fSectionName, p.fSectionName)
                || !Objects.equals(fContextName, p.fContextName) || fTools.size() != p.fTools.size()) {
            return false;
        }
        for (int i = 0; i < fTools.size(); i++) {
            if (!java.util.Arrays.equals(fTools.get(i), p.fTools.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = Objects.hash(fContextName, fTabName, fSectionName);
        for (String[] tool : fTools) {
            h = 31 * h + java.util.Arrays.hashCode(tool);
        }
        return h;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(fContextName == null ? "" : fContextName + "/").append(fTabName).append('/').append(fSectionName);
        for (String[] tool : fTools) {
            sb.append('/').append(tool[1]).append(':').append(tool[0]);
        }
        return sb.toString();
    }
}

package com.mathworks.mde.liveeditor;

import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

/*
 * Stand-in for the host live editor's toolstrip as its contributors see it,
 * com.mathworks.mde.liveeditor.ToolstripRepresentative (in no part; the live editor is not in this
 * build). Called members only.
 */
public interface ToolstripRepresentative {
    /** The layout of the live editor's tab of that name. */
    TSTabConfiguration getTabConfiguration(String tabName);

    /** The tool set of that name on the tab, or null. */
    TSToolSet getToolSet(String tabName, String toolSetName);

    /** Puts the tool sets on the tab, so its layout may name their tools. */
    void contributeToolsetToTab(String tabName, TSToolSet... toolSets);
}

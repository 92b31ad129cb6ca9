package com.mathworks.matlab.api.editor;

import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.List;

/**
 * Stand-in for the host's script editor API: a plug-in that adds tools to the editor's toolstrip
 * tab. The host's editor finds and calls it; called members only.
 */
public interface EditorToolstripTabContributor {
    boolean isApplicable(Editor editor);

    List<TSToolSet> getSupportingToolSets();

    TSTabConfiguration getTSTabConfiguration();

    void contributeToEditorTab(TSTabConfiguration configuration, TSToolSetContents contents, Editor editor);

    /** Orders the contributors of one tab. */
    int getPriority();
}

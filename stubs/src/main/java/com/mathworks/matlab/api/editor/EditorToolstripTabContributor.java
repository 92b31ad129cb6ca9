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

    /** Adds to the tab for the editor; a contributor writes this form or the one with the editor's state. */
    default void contributeToEditorTab(TSTabConfiguration configuration, TSToolSetContents contents, Editor editor) {
        contributeToEditorTab(configuration, contents, editor,
                com.mathworks.mde.editor.debug.EditorToolstripRefreshManager.getInstance().getToolstripOptionsForCurrentState());
    }

    default void contributeToEditorTab(TSTabConfiguration configuration, TSToolSetContents contents, Editor editor,
                                       EditorToolstripOptions options) {
        contributeToEditorTab(configuration, contents, editor);
    }

    /** The editor's tab the contributor adds to. */
    default Tab getTabToContribute() {
        return Tab.EDITOR;
    }

    enum Tab {
        EDITOR
    }

    /** Orders the contributors of one tab. */
    int getPriority();
}

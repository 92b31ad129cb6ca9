package com.mathworks.mde.liveeditor;

import com.mathworks.toolstrip.factory.TSToolSetContents;

/*
 * Stand-in for the host live editor's tool sets com.mathworks.mde.liveeditor.LiveEditorToolSetFactory
 * (in no part). Called members only. The live editor is not in this build: no live editor client is
 * the global one, and its unified editor tools (breakpoints) are the host's.
 */
public final class LiveEditorToolSetFactory {
    private LiveEditorToolSetFactory() {
    }

    /** The live editor client that edits plain code files, or null when there is none. */
    public static LiveEditorClient getGlobalEditorclient() {
        return null;
    }

    /** The tools of the live editor's unified editor tab; none in this build. */
    public static TSToolSetContents getUnifiedEditorContents() {
        return new TSToolSetContents("unified_editor");
    }
}

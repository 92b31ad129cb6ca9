package com.mathworks.mde.liveeditor;

/*
 * Stand-in for the host live editor's extension point
 * com.mathworks.mde.liveeditor.LiveEditorToolstripContributor (in no part): the live editor asks each
 * contributor, by priority, to add to its toolstrip for a document. Called members only.
 */
public interface LiveEditorToolstripContributor {
    boolean isApplicable(LiveEditorRepresentative document);

    void contributeToLiveEditorToolstrip(ToolstripRepresentative toolstrip, LiveEditorRepresentative document);

    int getPriority();
}

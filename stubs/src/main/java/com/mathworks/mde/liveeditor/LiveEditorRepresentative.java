package com.mathworks.mde.liveeditor;

import java.awt.Component;
import java.io.File;

/*
 * Stand-in for the host live editor's view of one open live script,
 * com.mathworks.mde.liveeditor.LiveEditorRepresentative (in no part; the live editor is not in this
 * build, its documents are the host's). Called members only.
 */
public interface LiveEditorRepresentative {
    /** A value kept on the document under the key, or null. */
    Object getProperty(String key);

    void putProperty(String key, Object value);

    /** The name of the document's own tool set on the live editor's tabs. */
    String getToolsetName();

    boolean isInBusyState();

    boolean isInDebuggingState();

    /** Asks the live editor to build its toolstrip again, calling the contributors. */
    void refreshToolstrip();

    /** Whether the document has no file yet. */
    boolean isUsingUntitledBuffer();

    File getFile();

    void addDirtyListener(DirtyStateSupport.DirtyStateListener listener);

    void removeDirtyListener(DirtyStateSupport.DirtyStateListener listener);

    /** The document's window content, a LiveEditorClient. */
    Component getLiveEditorComponent();

    /** Asks to save unsaved changes; false if the user keeps them unsaved. */
    boolean negotiateSave();
}

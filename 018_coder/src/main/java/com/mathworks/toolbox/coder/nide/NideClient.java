package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.editor.Editor;

import java.io.File;

/**
 * An interface for providing hooks into the Coder IDE
 */
public interface NideClient {
    void setNide(final Nide nide);

    void dispose();

    /**
     * Whether this client can provide an editor for the artifact.
     */
    boolean isSupportsEditor(final NideArtifact artifact);

    /**
     * Supplies the integrated editor the IDE hosts for the given artifact.
     */
    void setIntegratedEditor(final Editor integratedEditor, final NideArtifact artifact);

    /**
     * Called with the file that failed to load.
     */
    void showFileLoadFailure(final File file);

    /**
     * Controls whether the caret is moved in response to document updates, so that a caret position set by the IDE
     * can be left where it is.
     */
    public void setSuppressCaretUpdates(final boolean suppressCaretUpdates);
}

package com.mathworks.mde.autosave;

import java.io.File;

/**
 * A tool whose open documents AutoSaveTimer saves periodically (e.g. an editor window).
 */
public interface AutoSaveImplementor {

    /**
     * Saves the tool's document to its autosave file.
     * @return the autosave file written, or null when nothing was saved
     */
    File autoSave();

    /**
     * Shows a status message while saving; null clears it.
     */
    void setStatusText(String text);

    /**
     * Called when the autosave preferences change.
     */
    void autoSaveOptionsChanged();
}

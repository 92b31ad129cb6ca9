package com.mathworks.mde.difftool;

import java.io.File;

/**
 * What UnsavedChangesDiffToolAction needs to know about an open document.
 */
public interface UnsavedChangesDiffToolInfo {

    File getFile();

    /**
     * @return the document's current (unsaved) text
     */
    String getText();

    boolean isDirty();

    boolean isBuffer();
}

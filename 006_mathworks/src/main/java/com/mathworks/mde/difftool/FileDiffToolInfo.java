package com.mathworks.mde.difftool;

import java.awt.Component;
import java.io.File;

/**
 * What FileDiffToolMenu needs to know about the file of the tool that shows it.
 */
public interface FileDiffToolInfo {

    File getFile();

    /**
     * @return the file's autosave copy, or null when there is none
     */
    File getAutoSaveFile();

    Component getComponentForDialog();

    /**
     * Runs the comparison, after saving the file first when that is needed.
     */
    void executeDiffRunnable(Runnable runnable);

    boolean isDirty();

    /**
     * @return true for an untitled document that has no file yet
     */
    boolean isBuffer();

    boolean isSingleFileActive();
}

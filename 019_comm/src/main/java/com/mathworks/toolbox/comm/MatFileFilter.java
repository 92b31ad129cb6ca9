package com.mathworks.toolbox.comm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 *  Provides filtering for file extensions.
 */
public class MatFileFilter extends FileFilter {

    /**
     * Accepts directories and files with an extension of .mat.
     */
    public boolean accept(File f) {
        // The extension match is case-sensitive, so "DATA.MAT" is rejected. Directories pass so
        // the user can navigate.
        return f.isDirectory() || f.getName().endsWith(".mat");
    }

    /**
     * Returns the description of the filter as (*.mat).
     */
    public String getDescription() {
        return "(*.mat)";
    }
}

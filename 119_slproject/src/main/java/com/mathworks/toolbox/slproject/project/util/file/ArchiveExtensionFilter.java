/*
 * Filters files by extension through the inherited check, doubles as a java.io.FileFilter, and
 * rejects every directory.
 */
package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.mwswing.FileExtensionFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ArchiveExtensionFilter extends FileExtensionFilter implements FileFilter {


    public ArchiveExtensionFilter(String extension) {
        this("", extension);
    }


    public ArchiveExtensionFilter(String description, String extension) {
        super(description, extension, true);
    }


    public ArchiveExtensionFilter(String description, List<String> extensions) {
        super(description, extensions, true);
    }


    public boolean accept(File file) {
        // Directories fail before the extension test, so a folder whose name ends in the extension
        // never passes.
        return !file.isDirectory() && super.accept(file);
    }

}

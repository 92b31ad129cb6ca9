package com.mathworks.bde.components;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/** A file chooser filter: folders, and files whose extension (without the dot) is one of those given. */
public class FileChooserFilter extends FileFilter {
    private final String[] fExtensions;
    private final String fDescription;

    public FileChooserFilter(String[] extensions, String description) {
        fExtensions = extensions;
        fDescription = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) return false;
        String ext = name.substring(dot + 1);
        for (int i = 0; i < fExtensions.length; i++) {
            if (fExtensions[i].equalsIgnoreCase(ext)) return true;
        }
        return false;
    }

    public String getDescription() {
        return fDescription;
    }
}

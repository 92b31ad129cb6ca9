package com.mathworks.project.impl;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/**
 * Stand-in for the host's deployment project framework (FileChooser): the framework's file dialog
 * over a Swing file chooser, with its title, start folder and whether folders may be chosen (the
 * file set filters are the host's and are not applied). Called members only.
 */
public class FileChooser {
    private final java.awt.Component fParent;
    private final javax.swing.JFileChooser fChooser = new javax.swing.JFileChooser();

    private FileChooser(java.awt.Component parent, String title, java.io.File directory, boolean allowDirectories) {
        fParent = parent;
        fChooser.setDialogTitle(title);
        if (directory != null) {
            fChooser.setCurrentDirectory(directory);
        }
        fChooser.setFileSelectionMode(allowDirectories
                ? javax.swing.JFileChooser.FILES_AND_DIRECTORIES : javax.swing.JFileChooser.FILES_ONLY);
        fChooser.setMultiSelectionEnabled(true);
    }

    public static FileChooser create(java.awt.Component parent, String title, java.io.File directory,
                                     boolean allowDirectories, Object filters) {
        return new FileChooser(parent, title, directory, allowDirectories);
    }

    public void setMultiSelectionEnabled(boolean enabled) {
        fChooser.setMultiSelectionEnabled(enabled);
    }

    public void setAcceptAllFileFilterUsed(boolean used) {
        fChooser.setAcceptAllFileFilterUsed(used);
    }

    public void setDefaultFile(java.io.File file) {
        fChooser.setSelectedFile(file);
    }

    /** The chosen files, or null when the user cancels. */
    public java.io.File[] showOpenDialog() {
        if (fChooser.showOpenDialog(fParent) != javax.swing.JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return fChooser.isMultiSelectionEnabled() ? fChooser.getSelectedFiles()
                : new java.io.File[]{fChooser.getSelectedFile()};
    }

    /** The file to save to, or null when the user cancels. */
    public java.io.File showSaveDialog() {
        return fChooser.showSaveDialog(fParent) == javax.swing.JFileChooser.APPROVE_OPTION ? fChooser.getSelectedFile() : null;
    }
}

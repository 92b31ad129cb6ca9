package com.mathworks.project.impl.model;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (Project): a project file and its configuration; called
 * members only. */
public class Project {
    private java.io.File fFile;
    private final Configuration fConfiguration;
    /** The attributes of the file's root and configuration elements, written back as they were read. */
    final java.util.Map<String, String> fRootAttributes = new java.util.LinkedHashMap<String, String>();
    /** Whether each setting that is set is written to the file at once (see ProjectManager.installAutoSave). */
    volatile boolean fAutoSave;
    volatile SaveErrorHandler fSaveErrorHandler;
    /** Whether a setting or a file set changed since the project was last read or written. */
    volatile boolean fDirty;
    final java.util.Map<String, String> fConfigurationAttributes = new java.util.LinkedHashMap<String, String>();

    public Project() {
        this(null, null);
    }

    /** A project saved to the file, for the target. */
    public Project(java.io.File file, Target target) {
        fFile = file;
        fConfiguration = new Configuration(this, target);
    }

    /** Hears the changes of the project's settings. */
    public void addPropertyChangeListener(Object a0) { fConfiguration.addPropertyChangeListener(a0); }
    public Configuration getConfiguration() { return fConfiguration; }
    public java.io.File getFile() { return fFile; }
    /** Whether the project has changes not yet written to its file. */
    public boolean isDirty() { return fDirty; }
    public <R> R getXslInput() { return null; }
    public void removePropertyChangeListener(Object a0) { fConfiguration.removePropertyChangeListener(a0); }
    public void setFile(Object a0) { fFile = (java.io.File) a0; }
    /** Moves the project to the file, asking first where another file of that name is there; false where the user
     * says no or it cannot be moved. */
    public boolean setFileWithUIOverwriteCheck(java.io.File file) {
        if (file.exists() && com.mathworks.mwswing.MJOptionPane.showConfirmDialog(null,
                java.text.MessageFormat.format(com.mathworks.project.impl.BuiltInResources.getString("file.overwrite"), file.getName()),
                com.mathworks.project.impl.BuiltInResources.getString("file.overwrite.title"),
                com.mathworks.mwswing.MJOptionPane.YES_NO_OPTION) != com.mathworks.mwswing.MJOptionPane.YES_OPTION) {
            return false;
        }
        if (fFile != null && fFile.exists()) {
            try {
                java.nio.file.Files.move(fFile.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException e) {
                return false;
            }
        }
        fFile = file;
        return true;
    }
}

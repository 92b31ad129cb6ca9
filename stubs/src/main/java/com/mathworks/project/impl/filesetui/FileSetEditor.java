package com.mathworks.project.impl.filesetui;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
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

/** Stand-in for the host's deployment project framework (FileSetEditor): called members only. */
public class FileSetEditor {
    public FileSetEditor(Object a0, Object a1, Object a2, Object a3) {
    }
    public FileSetEditor() {
    }
    public static final java.awt.Color DESCRIPTION_FOREGROUND = null;
    public javax.swing.JComponent getComponent() { return null; }
    private com.mathworks.project.impl.model.FileSetInstance fFileSet;
    /** The file set this editor edits. */
    public com.mathworks.project.impl.model.FileSetInstance getFileSet() { return fFileSet; }
    protected void setFileSet(com.mathworks.project.impl.model.FileSetInstance fileSet) { fFileSet = fileSet; }
    public java.util.List<java.io.File> getSelectedFiles() { return null; }
    public javax.swing.tree.TreeSelectionModel getSelectionModel() { return null; }
}

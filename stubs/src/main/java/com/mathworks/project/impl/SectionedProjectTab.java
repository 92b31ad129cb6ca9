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

/** Stand-in for the host's deployment project framework (SectionedProjectTab): called members only. */
public class SectionedProjectTab {
    public SectionedProjectTab(Object a0, Object a1, Object a2) {
    }
    public SectionedProjectTab() {
    }
    public SectionedProjectTab(Object a0, Object a1, Object a2, boolean a3) {
        this(a0, a1, a2);
    }
    /** Marks the file set's section busy (or not). */
    public void isBusy(String fileSetKey, boolean busy) { }
    public void addSectionWithoutHeader(Object a0) { }
    public void dispose() { }
    public javax.swing.JComponent getComponent() { return null; }
    public com.mathworks.project.impl.filesetui.FileSetEditor getFileSetEditor(Object a0) { return null; }
}

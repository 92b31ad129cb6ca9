package com.mathworks.project.impl.settingsui;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (ListTextField): called members only. */
public class ListTextField {
    public ListTextField(Object a0, Object a1, Object a2) {
    }
    public ListTextField(Object a0, Object a1, Object a2, Object a3) {
    }
    public ListTextField() {
    }
    public void addPopupStateListener(Object a0) { }
    public void dispose() { }
    public javax.swing.JComponent getComponent() { return null; }
    public java.util.List<java.io.File> getFileList() { return null; }
    public java.util.List<String> getStringList() { return null; }
    public javax.swing.JTextField getTextField() { return null; }
    public void installBasicTextValidator(Object a0) { }
    public boolean isPopupShowing() { return false; }
    public void setFileList(Object a0) { }
    public void setFont(Object a0) { }
    public void replaceFilters(Object a0) { }
    public void setStringList(Object a0) { }
}

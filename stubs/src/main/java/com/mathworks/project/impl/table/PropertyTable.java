package com.mathworks.project.impl.table;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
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
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (PropertyTable): called members only. */
public class PropertyTable<T> {
    public PropertyTable(Object a0, Object a1) {
    }
    public PropertyTable() {
    }
    public static class RequestFilter {
    }
    public void addHighlighter(Object a0) { }
    public void dispose() { }
    public void foldInLastColumn(Object a0) { }
    public void foldOutLastColumn() { }
    public javax.swing.JComponent getComponent() { return null; }
    public <R> R getEditingValue() { return null; }
    public java.awt.Font getFont() { return null; }
    public <R> R getModel() { return null; }
    public <R> R getSelectedValues(Object a0) { return null; }
    public javax.swing.ListSelectionModel getSelectionModel() { return null; }
    public boolean isEditing() { return false; }
    public void setClickAction(Object a0) { }
    public void setColumnWeights(Object... a0) { }
    public void setContextMenuCustomizer(Object a0) { }
    public void setDeleteHandler(Object a0) { }
    public void setEnabled(Object a0) { }
    public void setName(Object a0) { }
    public void setNoStretch(Object a0) { }
    public void setPreferToShowAllRows(Object a0) { }
    public void setSortable(Object a0) { }
    public void startEditing(Object a0, Object a1, Object a2) { }
    public void stopEditing(Object a0) { }
}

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

/** Stand-in for the host's deployment project framework (DocumentCellRenderer): called members only. */
public class DocumentCellRenderer extends javax.swing.DefaultListCellRenderer {
    /** A file shows by its name, with its path as tool tip; any other value as text. */
    @Override
    public java.awt.Component getListCellRendererComponent(javax.swing.JList list, Object value, int index,
                                                           boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof java.io.File) {
            setText(((java.io.File) value).getName());
            setToolTipText(((java.io.File) value).getPath());
        }
        return this;
    }
}

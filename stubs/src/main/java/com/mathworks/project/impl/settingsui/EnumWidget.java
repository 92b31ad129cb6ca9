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

/** Stand-in for the host's deployment project framework (EnumWidget): called members only. */
public class EnumWidget {
    public EnumWidget(Object a0, Object a1, Object a2, Object a3) {
    }
    public EnumWidget() {
    }
    public void addChangeListener(Object a0) { }
    public void dispose() { }
    public javax.swing.JComponent getComponent() { return null; }
    public <R> R getData() { return null; }
    public boolean isExternalLabelRequired() { return false; }
    public void removeChangeListener(Object a0) { }
    public void setData(Object a0) { }
    public void setEnabled(Object a0) { }
}

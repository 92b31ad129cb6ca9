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

/** Stand-in for the host's deployment project framework (FileSetInstance): called members only. */
public class FileSetInstance implements ReadableFileSet {
    public void add(Object a0) { }
    public void addPropertyChangeListener(Object a0) { }
    public int getCurrentCount() { return 0; }
    public <R> R getCustomData(Object a0) { return null; }
    public FileSetDefinition getDefinition() { return null; }
    public java.util.Set<java.io.File> getFiles() { return null; }
    public static boolean isCustomDataChange(Object a0) { return false; }
    public void remove(Object a0) { }
    public void removePropertyChangeListener(Object a0) { }
    public <R> R replaceAll(Object a0) { return null; }
    public void setCustomData(Object a0, Object a1) { }
    public String validateAdd(Object a0) { return null; }
}

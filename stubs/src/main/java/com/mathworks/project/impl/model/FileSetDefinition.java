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

/** Stand-in for the host's deployment project framework (FileSetDefinition): called members only. */
public class FileSetDefinition {
    public FileSetDefinition(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8, Object a9, Object a10, Object a11, Object a12, Object a13, Object a14, Object a15) {
        this(null);
    }
    public FileSetDefinition() {
        this(null);
    }
    private final String fKey;
    /** The file set of this key that a target's plug-in file defines. */
    public FileSetDefinition(String key) {
        fKey = key;
    }
    public <R> R getFilters() { return null; }
    /** Whether folders may stand in the set: the plug-in file defines none here. */
    public boolean allowsDirectories() { return false; }
    /** The entities (classes) at the set's top: the plug-in file defines none here. */
    public java.util.List<EntityDefinition> getRootLevelEntities() { return new java.util.ArrayList<EntityDefinition>(); }
    /** How many levels of entities the set has (0: files alone). */
    public int getHierarchyLevels() { return 0; }
    public String getKey() { return fKey; }
    public String getName() { return null; }
}

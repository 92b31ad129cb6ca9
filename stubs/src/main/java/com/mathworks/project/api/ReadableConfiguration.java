package com.mathworks.project.api;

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
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (ReadableConfiguration): called members only. */
public interface ReadableConfiguration {
    void addPropertyChangeListener(Object a0);
    FileSetInstance getFileSet(Object a0);
    boolean getParamAsBoolean(Object a0);
    java.io.File getParamAsFile(Object a0);
    /** The keys of the file sets and of the settings it holds, and whether a setting shows (none, for a holder that
     * keeps no more than settings). */
    default java.util.Set<String> getFileSetKeys() { return new java.util.TreeSet<String>(); }
    default java.util.Set<String> getParamKeys() { return new java.util.TreeSet<String>(); }
    default boolean isParamVisible(Object a0) { return false; }
    int getParamAsInt(Object a0);
    /** A settings holder that has no project has no name. */
    default String getName() { return null; }
    String getParamAsString(Object a0);
    String getResourceString(Object a0);
    String getTargetKey();
    /** The project file; the settings' kinds, attributes and whether they take part, as the target defines them. */
    java.io.File getFile();
    java.util.List<String> getParamAsStringList(Object a0);
    java.util.List<java.io.File> getParamAsFileList(Object a0);
    boolean isParamEnabled(Object a0);
    String getParamAttribute(String key, String attribute);
    ParamType getParamType(String key);
    boolean isParamExplicitlySet(Object a0);
    void removePropertyChangeListener(Object a0);
}

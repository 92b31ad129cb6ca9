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

/** Stand-in for the host's deployment project framework (WritableConfiguration): called members only. */
public interface WritableConfiguration extends ReadableConfiguration {
    /** A settings holder that has no target reads as none. */
    default String getTargetKey() { return null; }
    default boolean isParamExplicitlySet(Object a0) { return false; }
    default void removePropertyChangeListener(Object a0) { }
    void addPropertyChangeListener(Object a0);
    FileSetInstance getFileSet(Object a0);
    boolean getParamAsBoolean(Object a0);
    java.io.File getParamAsFile(Object a0);
    java.util.List<java.io.File> getParamAsFileList(Object a0);
    int getParamAsInt(Object a0);
    String getParamAsString(Object a0);
    java.util.List<String> getParamAsStringList(Object a0);
    String getResourceString(Object a0);
    void setParamAsBoolean(Object a0, Object a1);
    void setParamAsFile(Object a0, Object a1);
    void setParamAsInt(Object a0, Object a1);
    void setParamAsString(Object a0, Object a1);
}

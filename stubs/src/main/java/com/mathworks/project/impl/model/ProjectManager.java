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

/** Stand-in for the host's deployment project framework (ProjectManager): called members only. */
public class ProjectManager {
    public static final Object Frozenness = null;
    public static class ProjectLoadResult {
    }
    public static <R> R checkLicenseMT(Object a0, Object a1) { return null; }
    public static void close(Object a0, Object a1) { }
    public static Project create(Object a0, Object a1) { return null; }
    public static Project createTemporary(Object a0) { return null; }
    public static <R> R deserializeSingleParam(Object a0, Object a1, Object a2) { return null; }
    public static void forceSave(Object a0) { }
    public static Target getTarget(Object a0) { return null; }
    public static boolean hasToolbox(Object a0) { return false; }
    public static <R> R load(Object a0, Object a1, Object a2) { return null; }
    public static void registerToolbox(Object a0, Object a1, Object a2) { }
    public static <R> R relativeLocationToFile(Object a0, Object a1) { return null; }
    public static <R> R retargetProject(Object a0, Object a1, Object a2) { return null; }
    public static void setErrorOnInvalidSave(Object a0) { }
    public static <R> R uninstallAutoSave(Object a0) { return null; }
    public static void waitForSave(Object a0) { }
}

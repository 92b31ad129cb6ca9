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
    /** Whether a loaded project is live (saved as it changes) or frozen. */
    public enum Frozenness { LIVE, FROZEN }

    /** What loading a project found: the project, its targets and whether it was backed up. */
    public static class ProjectLoadResult {
        private final Project fProject;
        private final Target fCurrentTarget;
        private final String fStatedTarget;
        private final java.io.File fBackupProjectFile;

        public ProjectLoadResult(Project project, Target currentTarget, String statedTarget, java.io.File backupProjectFile) {
            fProject = project;
            fCurrentTarget = currentTarget;
            fStatedTarget = statedTarget;
            fBackupProjectFile = backupProjectFile;
        }

        public Project getProject() { return fProject; }
        public Target getCurrentTarget() { return fCurrentTarget; }
        public String getStatedTarget() { return fStatedTarget; }
        public boolean isBackedUp() { return fBackupProjectFile != null; }
        public java.io.File getBackupProjectFile() { return fBackupProjectFile; }
    }

    /** The project file's XML, read from the file the entry names (the host's reader also refuses a file whose target is unavailable). */
    public static XmlReader getStandardProjectXml(com.mathworks.matlab.api.explorer.FileSystemEntry entry, boolean unused)
            throws java.io.IOException, com.mathworks.project.api.UnavailableTargetException {
        return XmlApi.getInstance().read(entry.getLocation().toFile());
    }

    /** The host's loader reads the project through its plugin definitions, which are not in the repo: none loads. */
    public static ProjectLoadResult loadWithDetails(java.io.File file, Frozenness frozenness, boolean convert,
                                                    com.mathworks.util.Converter<String, Target> targetConverter) {
        return null;
    }
    public static <R> R checkLicenseMT(Object a0, Object a1) { return null; }
    public static void close(Object a0, Object a1) { }
    public static Project create(Object a0, Object a1) { return null; }
    public static Project createTemporary(Object a0) { return null; }
    public static <R> R deserializeSingleParam(Object a0, Object a1, Object a2) { return null; }
    public static void forceSave(Object a0) { }
    public static Target getTarget(Object a0) throws com.mathworks.project.api.UnavailableTargetException { return null; }
    public static boolean hasToolbox(Object a0) { return false; }
    public static Project load(Object a0, Object a1, Object a2)
            throws com.mathworks.project.api.InvalidFormatException, com.mathworks.project.api.UnavailableTargetException { return null; }
    public static void registerToolbox(Object a0, Object a1, Object a2) { }
    public static <R> R relativeLocationToFile(Object a0, Object a1) { return null; }
    public static <R> R retargetProject(Object a0, Object a1, Object a2) { return null; }
    public static void setErrorOnInvalidSave(Object a0) { }
    public static <R> R uninstallAutoSave(Object a0) { return null; }
    public static void waitForSave(Object a0) { }
}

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
import com.mathworks.project.impl.settingsui.ResourceManager;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (Configuration): a project's settings and file sets as
 * they are set (unset ones read as null, false, 0 or an empty list); called members only. */
public class Configuration implements com.mathworks.project.api.ReadableConfiguration,
        com.mathworks.project.api.WritableConfiguration {
    private final java.util.Map<Object, Object> fParams = new java.util.LinkedHashMap<Object, Object>();
    private final Project fProject;
    private final Target fTarget;

    public Configuration() {
        this(null, null);
    }

    /** The configuration of the project, for its target. */
    public Configuration(Project project, Target target) {
        fProject = project;
        fTarget = target;
        if (project != null) { synchronized (sConfigurations) { sConfigurations.add(0, new java.lang.ref.WeakReference<Configuration>(this)); } }
        if (target != null) { for (String key : target.getFileSetKeys()) { getFileSet(key); } }
    }
    private static final java.util.List<java.lang.ref.WeakReference<Configuration>> sConfigurations = new java.util.LinkedList<java.lang.ref.WeakReference<Configuration>>();
    /** The configurations of the projects made or loaded so far that are still in use, the newest first. */
    public static java.util.List<Configuration> getProjectConfigurations() {
        java.util.List<Configuration> configurations = new java.util.ArrayList<Configuration>();
        synchronized (sConfigurations) {
            for (java.util.Iterator<java.lang.ref.WeakReference<Configuration>> i = sConfigurations.iterator(); i.hasNext();) {
                Configuration configuration = i.next().get();
                if (configuration == null) { i.remove(); } else { configurations.add(configuration); }
            }
        }
        return configurations;
    }
    /** The setting as it is set, else the default its definition gives ({@code default=}), else null. */
    private Object param(Object key) {
        synchronized (fParams) { if (fParams.containsKey(key)) { return fParams.get(key); } }
        return getParamDefaultValue(key);
    }
    private final java.beans.PropertyChangeSupport fChangeSupport = new java.beans.PropertyChangeSupport(this);
    /** Sets the setting (null: unsets it) and tells the listeners of a change under the setting's key, where the
     * value it had (through its default too) was another. */
    private void setParam(Object key, Object value) {
        Object old;
        synchronized (fParams) { old = param(key); if (value == null) { fParams.remove(key); } else { fParams.put(key, value); } }
        if (fProject != null) { fProject.fDirty = true; }
        if (fProject != null && fProject.fAutoSave) { ProjectManager.forceSave(fProject); }
        if (old == null || value == null || !old.toString().equals(value.toString())) { fChangeSupport.firePropertyChange(String.valueOf(key), old, value); }
    }
    /** The project's resources (its icons): the folder beside the project file named after the project. */
    public ResourceManager getResourceManager() {
        java.io.File file = getFile();
        String name = file.getName().replaceFirst("\\.prj$", "");
        return new ResourceManager(new java.io.File(new java.io.File(file.getParentFile(), name), "resources"));
    }
    public void addPendingComputation() { }
    /** Runs the runnable once the settings computed in the background are in: none are here, so at once. */
    public void afterPendingComputations(Runnable runnable) { runnable.run(); }
    public void addPropertyChangeListener(Object a0) {
        if (a0 instanceof java.beans.PropertyChangeListener) { fChangeSupport.addPropertyChangeListener((java.beans.PropertyChangeListener) a0); }
    }
    /** Hears the changes of the setting of this key. */
    public void addPropertyChangeListener(Object a0, Object a1) {
        if (a1 instanceof java.beans.PropertyChangeListener) { fChangeSupport.addPropertyChangeListener(String.valueOf(a0), (java.beans.PropertyChangeListener) a1); }
    }
    /** The options of a setting are its definition's: they are there at once. */
    public boolean areOptionsReallyLoaded(Object a0) { return true; }
    public static <R> R createFilteredPropertyChangeListener(Object a0) { return null; }
    public java.util.Set<DynamicFileReference> evaluateDynamicFileSubset(DynamicFileSubset subset) {
        return subset == null ? new java.util.LinkedHashSet<DynamicFileReference>() : subset.evaluate(this, getVariableGraph(), null);
    }
    public <R> R evaluateString(Object a0) { return null; }
    public void forceAsyncParamLoads() { }
    public void forceEnumOptionLoad(Object a0) { }
    public String generateChecksum() { return null; }
    public Profile getActiveProfile() { return null; }
    public String getBuildchecksum() { return null; }
    /** The target's setting that a change event of this configuration tells of (its key), or null. */
    @SuppressWarnings("unchecked")
    public <R> R getChangedParam(Object a0) {
        if (!(a0 instanceof java.beans.PropertyChangeEvent) || fTarget == null) { return null; }
        return (R) fTarget.getParam(((java.beans.PropertyChangeEvent) a0).getPropertyName());
    }
    public java.io.File getFile() { return fProject == null ? null : fProject.getFile(); }
    private final java.util.Map<Object, FileSetInstance> fFileSets = new java.util.HashMap<Object, FileSetInstance>();
    /** The project's file set under the key (an empty one the first time). */
    public FileSetInstance getFileSet(Object a0) {
        synchronized (fFileSets) {
            FileSetInstance fileSet = fFileSets.get(a0);
            if (fileSet == null) {
                fFileSets.put(a0, fileSet = new FileSetInstance(new FileSetDefinition(String.valueOf(a0))));
                if (fProject != null) { fileSet.addPropertyChangeListener((java.beans.PropertyChangeListener) e -> fProject.fDirty = true); }
            }
            return fileSet;
        }
    }
    /** The keys of the file sets the project holds, in a set of the caller's own. */
    public java.util.Set<String> getFileSetKeys() {
        synchronized (fFileSets) { java.util.Set<String> keys = new java.util.TreeSet<String>(); for (Object key : fFileSets.keySet()) { keys.add(String.valueOf(key)); } return keys; }
    }
    /** The name the file gives the project, else the file's name without its extension. */
    public String getName() {
        String name = fProject == null ? null : fProject.fConfigurationAttributes.get("name");
        if (name == null && getFile() != null) { name = getFile().getName().replaceFirst("\\.prj$", ""); }
        return name;
    }
    public boolean getParamAsBoolean(Object a0) { return Boolean.TRUE.equals(param(a0)) || "true".equals(param(a0)); }
    public java.io.File getParamAsFile(Object a0) { Object value = param(a0); return value instanceof String ? new java.io.File((String) value) : (java.io.File) value; }
    @SuppressWarnings("unchecked")
    public java.util.List<java.io.File> getParamAsFileList(Object a0) { Object value = param(a0); return value == null ? new java.util.ArrayList<java.io.File>() : (java.util.List<java.io.File>) value; }
    public int getParamAsInt(Object a0) {
        Object value = param(a0);
        return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(value.toString().trim());
    }
    public Object getParamAsObject(Object a0) { return param(a0); }
    /** A setting's text; for one that holds XML, the XML inside it. */
    public String getParamAsString(Object a0) {
        Object value = param(a0);
        if (value instanceof XmlReader) {
            XmlReader child = ((XmlReader) value).getChild();
            return child.isPresent() ? child.getXML() : ((XmlReader) value).readText();
        }
        return value == null ? null : value.toString();
    }
    @SuppressWarnings("unchecked")
    public java.util.List<String> getParamAsStringList(Object a0) { Object value = param(a0); return value == null ? new java.util.ArrayList<String>() : (java.util.List<String>) value; }
    /** The default its definition gives ({@code default=}), else null; a folder's default is a folder in the project's folder. */
    public Object getParamDefaultValue(Object a0) {
        String value = getParamAttribute(String.valueOf(a0), "default");
        return value == null || getFile() == null || !"dir".equals(getParamAttribute(String.valueOf(a0), "type"))
                ? value : new java.io.File(getFile().getAbsoluteFile().getParentFile(), value);
    }
    /** The keys of the project's settings: those its target defines and those set. */
    public java.util.Set<String> getParamKeys() {
        java.util.Set<String> keys = fTarget == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<String>(fTarget.fParamDefinitions.keySet());
        synchronized (fParams) { for (Object key : fParams.keySet()) { keys.add(String.valueOf(key)); } return keys; } }
    public OptionListWithDefault getParamOptions(Object a0) { return null; }
    /** The parameter's XML (set as a reader or as text), read again; null while unset. */
    public XmlReader getParamReader(Object a0) throws java.io.IOException {
        Object value = param(a0);
        if (value instanceof XmlReader) { return XmlApi.getInstance().read(((XmlReader) value).getXML()); }
        return value == null ? null : XmlApi.getInstance().read(value.toString());
    }
    public <R> R getParamSyntax(Object a0) { return null; }
    public <R> R getParamWithAffectedState(Object a0) { return null; }
    private java.io.File fPreferredPackageLocation;
    private PackageType fPreferredPackageType;
    /** The kind of package the user chose last, or null. */
    @SuppressWarnings("unchecked")
    public <R> R getPreferredPackageType() { return (R) fPreferredPackageType; }
    public void setPreferredPackageType(PackageType type) { fPreferredPackageType = type; }
    public void setPreferredPackageLocation(java.io.File location) { fPreferredPackageLocation = location; }
    public ProfileManager getProfileManager() { return null; }
    public Project getProject() { return fProject; }
    public String getProjectWindowTitle() { return null; }
    /** The plug-in's text of the key: a target's (or subtarget's) name; null for other keys. */
    public String getResourceString(Object a0) {
        Target target = a0 == null ? null : PluginManager.getTarget(String.valueOf(a0));
        return target == null ? null : target.getName();
    }
    public int getSettingsDialogHeight() { return 0; }
    public int getSettingsDialogWidth() { return 0; }
    public Target getTarget() { return fTarget; }
    public String getTargetKey() { return fTarget == null ? null : fTarget.getKey(); }
    public VariableGraph getVariableGraph() { return null; }
    public boolean hasEnabledOrVisibleDependency(Object a0, Object a1) { return false; }
    public boolean hasPendingMatlabDefault(Object a0) { return false; }
    public static boolean isAlwaysDisabled(Object a0) { return false; }
    public static boolean isAlwaysInvisible(Object a0) { return false; }
    public static boolean isAlwaysInvisible(Object a0, Object a1, Object a2) { return false; }
    public boolean isBuildChecksumOutdated() { return false; }
    public boolean isFrozen() { return false; }
    public static boolean isMoreInfoVisibilityChange(Object a0) { return false; }
    public boolean isMoreInfoVisible(Object a0) { return false; }
    /** A setting takes part (shows, is enabled) where the target defines it. */
    public boolean isParamEnabled(Object a0) { return isParamVisible(a0); }
    public static boolean isParamEnabledChange(Object a0) { return false; }
    public boolean isParamExplicitlySet(Object a0) { synchronized (fParams) { return fParams.containsKey(a0); } }
    public static boolean isParamSetVisibilityChange(Object a0) { return false; }
    /** A set of settings shows where the target defines it. */
    public boolean isParamSetVisible(Object a0) { return fTarget != null && fTarget.getParamSet(a0) != null; }
    public static boolean isParamVisibilityChange(Object a0) { return false; }
    public boolean isParamVisible(Object a0) { return fTarget != null && fTarget.getParamAttributes(String.valueOf(a0)) != null; }
    /** An attribute of the setting's definition in the target's plug-in file, or null. */
    public String getParamAttribute(String key, String attribute) {
        java.util.Map<String, String> attributes = fTarget == null ? null : fTarget.getParamAttributes(key);
        return attributes == null ? null : attributes.get(attribute);
    }
    /** The kind of value of the setting, as the target defines it (text where it does not). */
    public com.mathworks.project.api.ParamType getParamType(String key) {
        return com.mathworks.project.api.ParamType.fromName(getParamAttribute(key, "type"));
    }
    public boolean isWorkflowStepSkipped(Object a0) { return false; }
    public boolean isWorkflowStepSkippedEvent(Object a0) { return false; }
    public static boolean isWorkflowStepVisibilityChange(Object a0) { return false; }
    public boolean isWorkflowStepVisible(Object a0) { return false; }
    public void refreshParamOptions(Object a0) { }
    public void regenerateDefault(Object a0) { }
    public void regenerateDefaults() { }
    public void removePendingComputation() { }
    public void removePropertyChangeListener(Object a0) {
        if (a0 instanceof java.beans.PropertyChangeListener) { fChangeSupport.removePropertyChangeListener((java.beans.PropertyChangeListener) a0); }
    }
    public void resetParam(Object a0) { setParam(a0, null); }
    public void setForcedDisabled(Object a0, Object a1) { }
    public void setParamAsBoolean(Object a0, Object a1) { setParam(a0, a1); }
    public void setParamAsFile(Object a0, Object a1) { setParam(a0, a1); }
    public void setParamAsFileList(Object a0, Object a1) { setParam(a0, a1); }
    public void setParamAsInt(Object a0, Object a1) { setParam(a0, a1); }
    public void setParamAsObject(Object a0, Object a1) { setParam(a0, a1); }
    public void setParamAsString(Object a0, Object a1) { setParam(a0, a1); }
    public void setParamAsStringList(Object a0, Object a1) { setParam(a0, a1); }
    public void setParamAsXml(Object a0, Object a1) { setParam(a0, a1); }
    public void setWorkflowStepSkipped(Object a0, Object a1) { }
    public void updateBuildChecksum() { }
}

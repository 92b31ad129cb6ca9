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

/** Stand-in for the host's deployment project framework (Target): called members only. */
public class Target {
    private Plugin fPlugin;
    private String fKey;
    private String fHelpMapPath;
    private DynamicFileSubset fBuildDeliverables;
    private String fValidatorClassName;
    private String fBuildCommandClassName;
    private String fName;
    private String fDescription;
    private javax.swing.Icon fIcon;
    private boolean fEnabled = true;
    private String fClientClassName;

    public Target() {
    }

    /** A target of a plug-in under its key; the other arguments (names, icon, deliverables, handlers) are the host's. */
    public Target(Plugin plugin, String key, String name, String description, String title, Object a5,
                  javax.swing.Icon icon, Object projectNameOverrider, DynamicFileSubset buildDeliverables,
                  String saveErrorHandlerClassName, String toolTipProviderClassName, boolean a11) {
        fPlugin = plugin;
        fKey = key;
        fName = name;
        fDescription = description;
        fIcon = icon;
        fBuildDeliverables = buildDeliverables;
    }

    /** A target that a tool stands in for, with no project of its own (names, licence name, icon). */
    public Target(Plugin plugin, String key, String name, String description, String title, String licenseName,
                  javax.swing.Icon icon) {
        this(plugin, key, name, description, title, licenseName, icon, null, null, null, null, false);
    }
    public String getName() { return fName; }
    public String getDescription() { return fDescription; }
    public javax.swing.Icon getIcon() { return fIcon; }
    /** Whether the target is on for the configuration given as XSL input: as {@link #setEnabled} left it. */
    public boolean isEnabled(XslInput input) { return fEnabled; }
    /** The class of the project window that opens the target's projects. */
    public void setClientClassName(String className) { fClientClassName = className; }
    public String getClientClassName() { return fClientClassName; }
    private final java.util.List<PackageType> fPackageTypes = new java.util.ArrayList<PackageType>();
    /** A kind of package that the target's projects make. */
    public synchronized void addPackageType(Object a0) { fPackageTypes.add((PackageType) a0); }
    public DynamicFileSubset getBuildDeliverables() { return fBuildDeliverables; }
    public <R> R getFileSets() { return null; }
    public String getHelpMapPath() { return fHelpMapPath; }
    public String getKey() { return fKey; }
    /** Whether the project is saved before it is built: it is, unless the target says no. */
    public boolean isAutoSaveDisabled() { return false; }
    /** The setting sets outside the workflow's steps: all of them, as the target has no workflow here. */
    public java.util.List<ParamSet> getNonWorkflowParamSets() { return getParamSets(); }
    public <R> R getPackageScript() { return null; }
    private final java.util.Map<String, Param> fParams = new java.util.HashMap<String, Param>();
    /** The setting of the key that the plug-in file defines (the same one each time), or null. */
    public synchronized Param getParam(Object a0) {
        String key = String.valueOf(a0);
        if (getParamAttributes(key) == null) { return null; }
        String type = getParamAttributes(key).get("type");
        return fParams.computeIfAbsent(key, k -> new Param(k, typeOf(type)));
    }
    /** The kind of a setting as its {@code type=} names it (text where it names none). */
    static ParamType typeOf(String type) {
        return type == null ? ParamType.STRING : "dir".equals(type)
                ? ParamType.FILE : ParamType.valueOf(type.toUpperCase(java.util.Locale.ENGLISH).replace('.', '_'));
    }
    private final java.util.List<String> fFileSetKeys = new java.util.ArrayList<String>();
    /** A file set that each project of the target holds (its key in the plug-in file). */
    public void defineFileSet(String key) { fFileSetKeys.add(key); }
    public java.util.List<String> getFileSetKeys() { return new java.util.ArrayList<String>(fFileSetKeys); }
    private final java.util.List<ParamSet> fParamSets = new java.util.ArrayList<ParamSet>();
    /** The set of settings under the key, or null. */
    public synchronized ParamSet getParamSet(Object a0) {
        for (ParamSet set : fParamSets) {
            if (set.getKey().equals(a0)) { return set; }
        }
        return null;
    }
    public synchronized java.util.List<ParamSet> getParamSets() { return new java.util.ArrayList<ParamSet>(fParamSets); }
    public Plugin getPlugin() { return fPlugin; }
    public Profile getProfile(Object a0) { return null; }
    public <R> R getProfiles() { return null; }
    public java.util.List<ProjectTabDefinition> getProjectTabs() { return null; }
    public String getProjectWindowTitle() { return null; }
    public String getResourceString(Object a0) { return null; }
    public String getSettingsHelpKeyGeneratorClassName() { return null; }
    public <R> R getWorflowResetCode() { return null; }
    public Workflow getWorkflow() { return null; }
    public void setEnabled(Object a0) { fEnabled = Boolean.TRUE.equals(a0) || "true".equals(a0); }
    public void setFileSets(Object a0) { }
    public void setHelpMapPath(Object a0) { fHelpMapPath = (String) a0; }
    public void setLazyDataEnabled(Object a0) { }
    public void setLicenseNames(Object... a0) { }
    public void setOpener(Object a0) { }
    /** The target's sets of settings (its settings files read); each setting is one the target defines. */
    @SuppressWarnings("unchecked")
    public synchronized void setParamSets(Object a0) {
        fParamSets.clear();
        fParamSets.addAll((java.util.List<ParamSet>) a0);
        for (ParamSet set : fParamSets) {
            for (Param param : set.getParams()) {
                defineParam(param.getKey(), param.fAttributes);
                fParams.put(param.getKey(), param);
            }
        }
    }
    public void setProfiles(Object a0) { }
    public void setSettingsDialogHeight(Object a0) { }
    public void setSettingsDialogWidth(Object a0) { }
    public void setSettingsHelpKeyGeneratorClassName(Object a0) { }
    public void setSettingsPanelBuilderFactoryClassName(Object a0) { }
    public void setValidatorClassName(String name) { fValidatorClassName = name; }
    public void setBuildCommandClassName(String name) { fBuildCommandClassName = name; }
    final java.util.Map<String, java.util.Map<String, String>> fParamDefinitions =
            new java.util.HashMap<String, java.util.Map<String, String>>();
    /** A setting the target defines, with the attributes of its definition (type, compiler flag, ...). */
    public void defineParam(String key, java.util.Map<String, String> attributes) { fParamDefinitions.put(key, attributes); }
    /** The attributes of the setting's definition, or null where the target does not define it. */
    public java.util.Map<String, String> getParamAttributes(String key) { return fParamDefinitions.get(key); }
    /** The kinds of package the target makes: the plug-in file defines none here. */
    public synchronized java.util.List<PackageType> getSupportedPackageTypes(Project project) { return new java.util.ArrayList<PackageType>(fPackageTypes); }
    /** The target has no code of its own to run when a project opens. */
    public MatlabExpression getProjectOpenCode() { return null; }
    /** What the target's validator (none: nothing) says of the project's configuration. */
    public java.util.List<ValidationMessage> validate(Object a0) {
        if (fValidatorClassName == null || fValidatorClassName.isEmpty()) {
            return new java.util.ArrayList<ValidationMessage>();
        }
        return ((ConfigurationValidator) newInstance(fValidatorClassName)).validate(((Project) a0).getConfiguration());
    }
    /** The target's build command for the project's configuration, made as the plug-in names it
     * ({@code (File project file, Writable- or ReadableConfiguration, XmlReader)}); null where it names none. */
    public Command createBuildCommand(Configuration configuration) {
        if (fBuildCommandClassName == null || fBuildCommandClassName.isEmpty()) {
            return null;
        }
        try {
            Class<?> command = Class.forName(fBuildCommandClassName);
            for (Class<?> kind : new Class<?>[] { WritableConfiguration.class, ReadableConfiguration.class }) {
                try {
                    return (Command) command.getConstructor(java.io.File.class, kind, XmlReader.class)
                            .newInstance(configuration.getFile(), configuration, null);
                } catch (NoSuchMethodException e) {
                    // the command takes the other kind of configuration
                }
            }
            throw new NoSuchMethodException(fBuildCommandClassName + "(File, configuration, XmlReader)");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(fBuildCommandClassName, e);
        }
    }
    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }
}

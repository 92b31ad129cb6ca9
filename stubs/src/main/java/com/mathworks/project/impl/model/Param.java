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

/** Stand-in for the host's deployment project framework (Param): called members only. */
public class Param {
    public Param(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8, Object a9, Object a10, Object a11, Object a12, Object a13, Object a14, Object a15, Object a16, Object a17, Object a18, Object a19, Object a20, Object a21, Object a22, Object a23, Object a24, Object a25, Object a26, Object a27, Object a28) {
        this(null);
    }
    public Param() {
        this(null);
    }
    private final String fKey;
    private final ParamType fType;
    /** The setting of this key that a target's plug-in file defines. */
    public Param(String key) {
        this(key, null);
    }
    /** The setting of this key and type (its {@code type=} in the plug-in file) that a target defines. */
    public Param(String key, ParamType type) {
        fKey = key;
        fType = type;
        fAttributes = new java.util.HashMap<String, String>();
    }
    final java.util.Map<String, String> fAttributes;
    private java.util.Map<String, String> fOptions;
    /** The setting that a settings file defines: its attributes (key, type, name, ...) and its options' names. */
    public Param(java.util.Map<String, String> attributes, java.util.Map<String, String> options) {
        this(attributes.get("key"), Target.typeOf(attributes.get("type")));
        fAttributes.putAll(attributes);
        fOptions = options;
    }
    /** The parameter's default for the project, as its configuration gives it. */
    @SuppressWarnings("unchecked")
    public <R> R evaluateDefault(Object project) { return project == null ? null : (R) ((Project) project).getConfiguration().getParamDefaultValue(fKey); }
    public String getCustomWidgetClassName() { return null; }
    public <R> R getDefaultValueAttribute() { return null; }
    public String getDefaultValueExpression() { return null; }
    public <R> R getDependentKeys() { return null; }
    public String getDescription() { return null; }
    public String getDetailedDescriptionHtml() { return null; }
    public <R> R getEnabledAttribute() { return null; }
    /** The attributes its definition gives (key, type, name, min, max, ...). */
    public java.util.Map<String,String> getExtraAttributes() { return new java.util.HashMap<String, String>(fAttributes); }
    public java.util.List getFileFilters() { return null; }
    public <R> R getInfrastructureAttributes() { return null; }
    public String getInstanceKey() { return null; }
    public String getInstanceName() { return null; }
    public String getKey() { return fKey; }
    public String getMoreInfoLinkCallback() { return null; }
    public String getMoreInfoLinkText() { return null; }
    public String getMoreInfoLinkVisible() { return null; }
    public String getName() { return fAttributes.get("name"); }
    public String getOptionExpression() { return null; }
    public java.util.Map<String,String> getOptions() { return fOptions; }
    public java.util.Set<String> getProfileKeys() { return null; }
    public ResourceProvider getResourceProvider() { return null; }
    /** The texts of a setting's options: an option's name, or its description. */
    public interface ResourceProvider {
        String getResource(String key, boolean isDescription);
    }
    public <R> R getSyntax() { return null; }
    public ParamType getType() { return fType; }
    public <R> R getValidationRule() { return null; }
    /** Whether the setting shows: one that a target defines always does (as {@code Configuration.isParamVisible}). */
    public com.mathworks.project.impl.plugin.XslBasedTargetAttribute getVisibleAttribute() {
        return new com.mathworks.project.impl.plugin.XslBasedTargetAttribute("true");
    }
    public boolean isExperimental() { return false; }
    public void setToolboxToEnable(Object a0) { }
    public boolean shouldSaveUnsetValue() { return false; }
    public <R> R stripMoreInfoCallback() { return null; }
}

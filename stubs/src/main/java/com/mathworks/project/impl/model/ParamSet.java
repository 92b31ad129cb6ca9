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

/** Stand-in for the host's deployment project framework (ParamSet): a target's set of settings, as its settings file
 * defines it (key, name, icon, the settings in order with their categories); called members only. */
public class ParamSet {
    private String fKey;
    private String fName;
    private javax.swing.Icon fIcon;
    private java.util.List<Param> fParams = new java.util.ArrayList<Param>();
    private java.util.Map<Param, String> fCategories = new java.util.HashMap<Param, String>();

    public ParamSet(Object a0) {
    }
    /** The set with only the settings given. */
    @SuppressWarnings("unchecked")
    public ParamSet(Object a0, Object a1) {
        this(((ParamSet) a0).fKey, ((ParamSet) a0).fName, ((ParamSet) a0).fIcon, (java.util.List<Param>) a1,
                ((ParamSet) a0).fCategories);
    }
    public ParamSet(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8, Object a9, Object a10, Object a11, Object a12) {
    }
    public ParamSet() {
    }
    /** The set of the key, name and icon, with its settings and the category of each (none: null). */
    public ParamSet(String key, String name, javax.swing.Icon icon, java.util.List<Param> params,
                    java.util.Map<Param, String> categories) {
        fKey = key;
        fName = name;
        fIcon = icon;
        fParams = new java.util.ArrayList<Param>(params);
        fCategories = categories;
    }
    public String getCategoryName(Object a0) { return fCategories.get(a0); }
    public DynamicTargetAttribute getHelpTopicKey() { return null; }
    public javax.swing.Icon getIcon() { return fIcon; }
    public String getKey() { return fKey; }
    public String getName() { return fName; }
    public java.util.List<Param> getParams() { return new java.util.ArrayList<Param>(fParams); }
    public java.util.Set<String> getProfileKeys() { return null; }
}

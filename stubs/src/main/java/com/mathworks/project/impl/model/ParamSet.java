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

/** Stand-in for the host's deployment project framework (ParamSet): called members only. */
public class ParamSet {
    public ParamSet(Object a0) {
    }
    public ParamSet(Object a0, Object a1) {
    }
    public ParamSet(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8, Object a9, Object a10, Object a11, Object a12) {
    }
    public ParamSet() {
    }
    public String getCategoryName(Object a0) { return null; }
    public DynamicTargetAttribute getHelpTopicKey() { return null; }
    public javax.swing.Icon getIcon() { return null; }
    public String getKey() { return null; }
    public String getName() { return null; }
    public java.util.List<Param> getParams() { return null; }
    public java.util.Set<String> getProfileKeys() { return null; }
}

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

/** Stand-in for the host's deployment project framework (WorkflowStep): called members only. */
public class WorkflowStep {
    public String getControlWidgetClassName() { return null; }
    public String getDescription() { return null; }
    public String getHelpKey() { return null; }
    public String getKey() { return null; }
    public String getOptionsWidgetClassName() { return null; }
    public <R> R getOutputTabs() { return null; }
    public Param getParam(Object a0) { return null; }
    public java.util.List<ParamSet> getParamSets() { return null; }
    public WorkflowStep getParent() { return null; }
    public String getScript() { return null; }
    public java.util.List<WorkflowStep> getSubSteps() { return null; }
    public String getWidgetClassName() { return null; }
    public boolean isEnabledOnParentComplete() { return false; }
    public boolean isLeaf() { return false; }
    public boolean isRunnable() { return false; }
    public boolean isRunnableOrGroup() { return false; }
    public boolean isSkippable() { return false; }
}

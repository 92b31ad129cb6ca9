package com.mathworks.project.impl;

import com.mathworks.project.api.*;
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

/** Stand-in for the host's deployment project framework (ProjectGUI): called members only. */
public class ProjectGUI {
    public static class OpenRequest {
    }
    public void closeCurrentProject() { }
    public void closeProjectAndClient() { }
    public <R> R createAndOpen(Object a0, Object a1) { return null; }
    public <R> R createAndOpen(Object a0, Object a1, Object a2) { return null; }
    public static <R> R getClientOrError() { return null; }
    public com.mathworks.project.impl.desktop.ProjectClient getCurrentClient() { return null; }
    public <R> R getCurrentProcess() { return null; }
    public Project getCurrentProject() { return null; }
    public static ProjectGUI getInstance() { return null; }
    public <R> R open(Object a0) { return null; }
    public <R> R open(Object a0, Object a1, Object a2, Object a3, Object a4) { return null; }
    public void setCurrentProcess(Object a0) { }
    public static void setCurrentProcessSource(Object a0) { }
}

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

/** Stand-in for the host's deployment project framework (DeployTool): called members only. */
public class DeployTool {
    public static DeployTool getInstance() { return null; }
    /** Opens the project file in the deploy tool's window, once its target's licence is granted: the licence
     * stand-in refuses, so the refusal is shown and nothing opens (the window is the host's). */
    public static void invoke(String projectFile) {
        final java.io.File file = new java.io.File(projectFile);
        String key;
        try {
            key = ProjectManager.load(file, null, null).getConfiguration().getTargetKey();
        } catch (Exception e) {
            key = null;
        }
        PluginManager.getLicensedTargetEDT(key, new com.mathworks.util.ParameterRunnable<Target>() {
            public void run(Target licensed) {
                if (licensed == null) {
                    com.mathworks.mwswing.MJOptionPane.showMessageDialog(null, BuiltInResources.getString("error.noTargets"),
                            BuiltInResources.getString("error.noTargets.title"), com.mathworks.mwswing.MJOptionPane.ERROR_MESSAGE);
                } else {
                    ProjectGUI.getInstance().open(file);
                }
            }
        });
    }
    public Project getProject() { return null; }
}

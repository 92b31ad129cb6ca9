/*
 * Creates and opens an HDL Coder project at the given path. It first allows MATLAB thread use. If
 * the unified UI is enabled it starts that app instead and returns. Otherwise it looks up the
 * licensed HDL target and returns quietly when none is licensed.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.app.CoderApp;

import java.io.File;

/**
 * Function to create a new HDL Coder project.
 */
public class NewHDLCoderProject {

    private NewHDLCoderProject() { }

    public static void invoke(final String newProjectPath) throws Exception {

        PluginManager.allowMatlabThreadUse();

        // Execute unified UI code if enabled.
        if (CoderApp.isUsingUnifiedUIForHDL()) {
            CoderApp.runHdlCoder();
            return;
        }

        // Check if Target is Licensed.
        final Target target = PluginManager.getLicensedTarget("target.matlab.hdlcoder");
        if (target == null) {
            return;
        }
        // The project is created on the MATLAB thread; the event-thread step is empty, so the
        // caller gets no completion signal or result.
        new MatlabWorker<Object>() {
            @Override public Object runOnMatlabThread() throws Exception {
                ProjectGUI.getInstance().createAndOpen(new File(newProjectPath), target);
                return null;
            }
            @Override public void runOnAWTEventDispatchThread(Object result) { }
        }.start();
    }
}

/*
 * Opens help pages by calling the MATLAB function helpview with a product string and a topic,
 * through the MATLAB execution context. The getHelp and getSimulinkHelp overloads differ only in
 * the product string, "matlab" or "simulink", and they block until the request finishes. The
 * Asynchronously variants run the same call on the project executor instead. A ProjectException is
 * reported against the given component and is not rethrown.
 */
package com.mathworks.toolbox.slproject.project;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.Component;

public class HelpRequestDispatcher {
    private HelpRequestDispatcher() {}

    public static void getHelpAsynchronously(final String topic, final Component component) {
        ProjectExecutor.getInstance().execute(() -> {
            HelpRequestDispatcher.getHelp(topic, component);
        });
    }

    public static void getHelp(String topic, Component component) {
        getHelp("matlab", topic, component);
    }

    public static void getSimulinkHelpAsynchronously(final String topic, final Component component) {
        ProjectExecutor.getInstance().execute(() -> {
            HelpRequestDispatcher.getSimulinkHelp(topic, component);
        });
    }

    public static void getSimulinkHelp(String topic, Component component) {
        getHelp("simulink", topic, component);
    }

    /**
     * Marked NotEDT because it waits for the MATLAB request result; code on the Swing event thread
     * uses an Asynchronously variant.
     */
    @ThreadCheck(access = NotEDT.class)
    public static void getHelp(String product, String topic, Component component) {
        try {
            MatlabFevalRequest request = new MatlabFevalRequest("helpview", Integer.valueOf(0), new Object[]{product, topic});
            MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit((MatlabRequest) request));
        } catch (ProjectException e) {
            ProjectExceptionHandler.handle(e, component);
        }

    }
}

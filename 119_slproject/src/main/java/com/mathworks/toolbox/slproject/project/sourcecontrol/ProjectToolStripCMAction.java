/*
 * Swing action that runs a CM task on the project executor instead of the thread that fired the
 * action. Any ConfigurationManagementException the task throws goes to the given view context.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.FallibleRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;

public class ProjectToolStripCMAction extends MJAbstractAction {

    private final FallibleRunnable<ConfigurationManagementException> fToRun;
    private final ViewContext fViewContext;

    public ProjectToolStripCMAction(FallibleRunnable<ConfigurationManagementException> toRun, ViewContext viewContext) {
        fToRun = toRun;
        fViewContext = viewContext;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Submitting keeps a slow CM call off the thread that fired the action, which does not
        // wait for the task. Exceptions other than ConfigurationManagementException are not
        // handled here.
        ProjectExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    fToRun.run();
                } catch (ConfigurationManagementException e) {
                    fViewContext.handle(e);
                }
            }
        });
    }
}

/*
 * Runs an entry point's file when its toolstrip button is pressed, choosing how to run it from a
 * command definition looked up for that file. actionPerformed only queues work on the
 * ProjectExecutor. That work opens a progress task named after the entry point, then blocks in
 * CurrentMatlab.invokeAndWait while the definition executes. While it executes, the control set is
 * published through MatlabAPICurrentContext and is cleared afterwards. Each ProjectException goes
 * to the handler given at construction.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.MasterEntryPointCommandDefinitionProvider;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPICurrentContext;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;

/**
 * EntryPointAction is an AbstractAction implementation that executes an EntryPoint's file in the
 * appropriate manner, if it is executed.  This Action executes in as a single ProgressTask on a
 * separate ProjectExecutor thread.
 */
public class EntryPointAction extends MJAbstractAction {

    private final ProjectControlSet fProjectControlSet;
    private final EntryPoint fEntryPoint;
    private final ExceptionHandler fExceptionHandler;

    /**
     * The label is the entry point's name, read once here.
     */
    public EntryPointAction(EntryPoint entryPoint, ProjectControlSet projectControlSet, ExceptionHandler exceptionHandler) {
        super(entryPoint.getName());
        this.fEntryPoint = entryPoint;
        this.fProjectControlSet = projectControlSet;
        this.fExceptionHandler = exceptionHandler;
    }

    /**
     * Same as above, and also gives the action an icon.
     */
    public EntryPointAction(EntryPoint entryPoint, ProjectControlSet projectControlSet, ExceptionHandler exceptionHandler, Icon icon) {
        super(entryPoint.getName(), icon);
        this.fEntryPoint = entryPoint;
        this.fProjectControlSet = projectControlSet;
        this.fExceptionHandler = exceptionHandler;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final File file = fEntryPoint.getFile();
                // The definition is chosen from the file and the fixed BASIC type.
                final EntryPointCommandDefinition definition = MasterEntryPointCommandDefinitionProvider.getInstance().getDefinition(file, EntryPointType.BASIC);
                ProgressTaskDefinition taskDefinition = new DefinitionBuilder(fEntryPoint.getName()).create();

                try (MutableProgressTask task = fProjectControlSet.getProgressController().startTask(taskDefinition)) {
                    // This waiting message shows until MATLAB runs the runnable, which then
                    // replaces it with the definition's running description.
                    task.setMessage(SlProjectResources.getString("MATLAB.Waiting"));

                    CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                        @Override
                        public void run() throws Exception {
                            try {
                                task.setMessage(definition.getRunningDescription(file));
                                // The control set is the current context only for the length of
                                // execute. The finally block resets it to null even when execute
                                // throws, so later MATLAB API calls do not see this project's
                                // control set.
                                MatlabAPICurrentContext.set(fProjectControlSet);
                                definition.execute(file, fProjectControlSet);

                            } catch (ProjectException e) {
                                // Handled inside the MATLAB runnable, so a ProjectException from
                                // getRunningDescription or execute never reaches the outer catch.
                                // The outer catch sees only errors from starting, waiting on or
                                // closing the task.
                                fExceptionHandler.handle(e);
                            } finally {
                                MatlabAPICurrentContext.set(null);
                            }
                        }
                    });

                } catch (ProjectException e) {
                    fExceptionHandler.handle(e);
                }
            }
        });
    }
}

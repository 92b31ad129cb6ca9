/*
 * Adds a run shortcut to the file explorer's Open menu section for MATLAB code files that the
 * current project registers as entry points, except batch-job entry points and in MATLAB Online.
 * isApplicable decides visibility by looking up the file's entry point, and the registered action
 * passes each selected file to runFile. runFile queues work on the project executor and returns a
 * Status that completes when that work ends. The queued work looks up the entry point again, and
 * runEntryPoint executes it on the MATLAB thread while a progress task shows its state. Project
 * exceptions during a run go to the injected exception handler instead of the caller.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.run;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.MasterEntryPointCommandDefinitionProvider;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectRunnableFileInfoProvider implements ActionProvider {

    private static final String ID = "explorer.menu.runShortcut";
    /**
     * The action ID is also the resource key for the action's label, and the action sits in the
     * Open menu section.
     */
    private static final ActionDefinition RUN_SHORTCUT = new ActionDefinition(ID, CoreMenuSection.OPEN.getSection(), SlProjectResources.getString(ID));

    private final ProjectManagementSet fProjectSet;
    private final ExceptionHandler fExceptionHandler;

    public ProjectRunnableFileInfoProvider(final ProjectManagementSet projectSet, final ExceptionHandler exceptionHandler) {
        fProjectSet = projectSet;
        fExceptionHandler = exceptionHandler;
    }

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        // This is checked first, so MATLAB Online never shows the action, whatever the entry.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false; // action is not applicable in matlab online
        } else if (entry == null) {
            return false;
        } else {
            final File file = entry.getLocation().toFile();
            // Only files that pass the MATLAB code filter are looked up, so other file types skip
            // the entry-point query.
            if (!MatlabProductFileExtensionFilter.getMatlabCodeFileFilter().accept(file)) {
                return false;
            } else {
                try {
                    final EntryPoint entryPoint = fProjectSet.getProjectManager().getEntryPointManager().getEntryPoint(file);
                    // A file with no entry point gives null and is rejected, and a failed lookup
                    // also hides the action instead of propagating.
                    return entryPoint != null && entryPoint.getType() != EntryPointType.BATCH_JOB;
                } catch (final ProjectException e) {
                    return false;
                }
            }
        }
    }

    @Override
    public void configureActions(final ActionRegistry registry) {
        registry.defineAction(RUN_SHORTCUT)
                .setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
                    @Override
                    public Status run(ActionInput actionInput) {
                        final List<Status> statuses = new ArrayList<Status>();
                        for (final FileSystemEntry entry : actionInput.getSelection()) {
                            final File file = entry.getLocation().toFile();
                            statuses.add(runFile(file));
                        }
                        return new Status(statuses);
                    }
                });

        final ActionDefinition openAsTextAction = registry.getAction(CoreActionID.OPEN_AS_TEXT).getDefinition();
        // The run shortcut is positioned relative to the Open As Text action, whose registration
        // is assumed because the lookup result is dereferenced directly.
        registry.setActionPosition(openAsTextAction, RUN_SHORTCUT);
    }

    private Status runFile(final File file) {
        final Status status = new Status();
        final Runnable getValueTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The entry point is looked up again at run time, so a file that is no longer
                    // an entry point when the work runs is skipped without an error.
                    final EntryPoint entryPoint = fProjectSet.getProjectManager().getEntryPointManager().getEntryPoint(file);
                    if (entryPoint != null) {
                        runEntryPoint(entryPoint);
                    }
                } catch (final ProjectException e) {
                    fExceptionHandler.handle(e);
                } finally {
                    // Marking completion in finally keeps the returned Status from staying pending
                    // when the lookup or the run throws.
                    status.markCompleted();
                }
            }
        };
        ProjectExecutor.getInstance().execute(getValueTask);

        return status;
    }

    private void runEntryPoint(EntryPoint entryPoint) throws ProjectException {
        final File file = entryPoint.getFile();
        // The command definition is always requested for the BASIC type, whatever the entry
        // point's own type is.
        final EntryPointCommandDefinition definition = MasterEntryPointCommandDefinitionProvider.getInstance().getDefinition(file, EntryPointType.BASIC);

        ProgressTaskDefinition def = new DefinitionBuilder(entryPoint.getName())
                .create();
        // try-with-resources closes the progress task once invokeAndWait returns or throws.
        try (final MutableProgressTask task = fProjectSet.getProgressController().startTask(def)) {
            // This waiting message shows while the call is queued for the MATLAB thread, and the
            // running description replaces it once the runnable starts there.
            task.setMessage(SlProjectResources.getString("MATLAB.Waiting"));
            CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    try {
                        task.setMessage(definition.getRunningDescription(file));
                        definition.execute(file, fProjectSet);
                    } catch (final ProjectException e) {
                        fExceptionHandler.handle(e);
                    }
                }
            });
        }
    }
}

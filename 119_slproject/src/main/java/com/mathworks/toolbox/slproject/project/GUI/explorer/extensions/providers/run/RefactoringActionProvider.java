/*
 * Replaces the explorer's delete action in EXPLICIT_MULTIPLE_SELECTION mode with one that first
 * offers project refactoring and then moves the files to the recycle bin or trash. The action code
 * only creates a Status and schedules the work on the ProjectExecutor, so it returns to the caller
 * before any deletion happens. The scheduled delete marks that status completed when it finishes.
 * The provider applies everywhere except MATLAB Online.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.run;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.StatusReceiver;
import com.mathworks.mlwidgets.explorer.util.UiFileTransfer;
import com.mathworks.mlwidgets.explorer.util.UiFileTransferType;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.RefactoringBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RootRefactoring;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

public class RefactoringActionProvider implements ActionProvider {

    private final ProjectManagementSet fProjectSet;
    private final ViewContext fViewContext;

    public RefactoringActionProvider(ProjectManagementSet projectSet, ViewContext viewContext) {
        fProjectSet = projectSet;
        fViewContext = viewContext;
    }

    public boolean isApplicable(FileSystemEntry rootFile) {
        return !MatlabPlatformUtil.isMatlabOnline();
    }

    public void configureActions(ActionRegistry registry) {
        registry.getAction(CoreActionID.DELETE).setCode(
            SelectionMode.EXPLICIT_MULTIPLE_SELECTION,
            new StatusRunnable<ActionInput>() {
                public Status run(final ActionInput input) {
                    final Status status = new Status();

                    ProjectExecutor.getInstance().execute(
                        new Runnable() {
                            public void run() {
                                delete(input, status);
                            }
                        }
                    );

                    // This status is returned at once while delete runs on the executor; callers
                    // watch it for completion.
                    return status;
                }
            }
        );
    }

    private void delete(final ActionInput input, final Status status) {
        // A set of plain files, so duplicate locations collapse into one. It is passed to the
        // refactoring dialog, while the transfer below uses the original entry list.
        final Collection<File> selection = new HashSet<File>();
        for(FileSystemEntry file : input.getSelection()) {
            selection.add(file.getLocation().toFile());
        }


        // Holds the actual recycle-or-trash step, which runs only if the refactoring builder calls
        // it. It hands the shared status to the transfer through a StatusReceiver.
        final RootRefactoring.Action action = new RootRefactoring.Action() {
            @Override
            public void run(boolean performedProjectRefactoring) throws ProjectException {
                new UiFileTransfer(
                    input.getComponent(),
                    UiFileTransferType.RECYCLE_OR_TRASH,
                    input.getSelection(),
                    new StatusReceiver(status)
                ).run();
            }
        };

        try {
            // The same localized text serves as both the dialog title and the ignore label.
            final String text = ExplorerResources.getString("context.delete");

            new RefactoringBuilder(fProjectSet, action)
                .setTitle(text)
                .setIgnore(text)
                .displayDeleteFromProject(selection, fViewContext.getComponent());

        } catch (Exception e) {
            fViewContext.handle(e);
        }

        // This call sits after the catch, so the status is completed even when an exception was
        // handled above.
        status.markCompleted();
    }
}

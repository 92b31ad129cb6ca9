/*
 * Connects the project explorer to the desktop diff tool's selected-files action. The constructor
 * creates one DocumentDiffToolInfo and a SelectedFilesDiffToolAction bound to it, and the menu
 * title is read from that action. When the item is invoked, getStatusRunnable puts the current
 * selection into the shared info object, updates the action's status and fires the action on the
 * project executor. The diff is therefore started from getStatusRunnable rather than from run.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mde.difftool.DiffActionProvider;
import com.mathworks.mde.difftool.SelectedFilesDiffToolAction;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Predicate;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

/**
 * Compares the two selected files or folders; enabled whenever exactly two existing entries are selected.
 */
public class DiffSelectedFilesFolders extends CMActionProviderMenuItem {

    /**
     * Resource key passed to the base class; the visible title comes from the diff action instead.
     */
    public static final String RESOURCE_ID = "Action.diff-selected-files.Label";

    /**
     * The action is constructed with this object, so the selection stored here through setInput is
     * what the action works on.
     */
    private final DiffActionProvider.DocumentDiffToolInfo fDiffToolInfo;
    private final SelectedFilesDiffToolAction fSelectedFilesAction;

    public DiffSelectedFilesFolders(final CmStatusCache cmStatusCache,
                                    final ProjectManager projectManager,
                                    final ViewContext viewContext) {
        super(RESOURCE_ID, cmStatusCache, projectManager, viewContext);
        fDiffToolInfo = new DiffActionProvider.DocumentDiffToolInfo();
        fSelectedFilesAction = new SelectedFilesDiffToolAction(fDiffToolInfo);
    }

    @Override
    public String getTitle() {
        return fSelectedFilesAction.getAction().getName();
    }

    @Override
    public void run(final Collection<File> selectedFiles) throws Exception {
    }

    /**
     * Always shown; whether the item can be used is decided by the enabled condition.
     */
    @Override
    public boolean isApplicable(final FileSystemEntry fse) {
        return true;
    }

    @Override
    public Predicate<ActionInput> createEnabledCondition() {
        return new Predicate<ActionInput>() {
            public boolean accept(final ActionInput actionInput) {

                // The size is checked first so that existence is never queried for selections of
                // other sizes.
                if (actionInput.getSelection().size() != 2) {
                    return false;
                }

                for (final FileSystemEntry selFse : actionInput.getSelection()) {
                    // Existence is asked of each entry's own file system, not of a java.io.File.
                    if (!selFse.getSystem().exists(selFse.getLocation())) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    @Override
    public StatusRunnable<ActionInput> getStatusRunnable(final FileMenuAction action,
                                                         final ExceptionHandler handler) {
        return new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput actionInput) {

                // The input must be set and the action status refreshed before the action is
                // performed, because the action is bound to fDiffToolInfo.
                fDiffToolInfo.setInput(actionInput);
                fSelectedFilesAction.updateActionStatus();

                // Returned to the caller immediately and completed later from the executor thread.
                final Status status = new Status();

                // Perform the operation asynchronously
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from the diff action is passed to the view context.
                        // markCompleted sits in finally so the returned status completes whether
                        // or not the diff succeeded.
                        try {
                            fSelectedFilesAction.getAction().actionPerformed(
                                    new ActionEvent(this, 0, "diffAgainstAutosave"));
                        } catch (final Exception e) {
                            fViewContext.handle(e);
                        } finally {
                            status.markCompleted();
                        }
                    }
                });

                return status;
            }
        };
    }
}

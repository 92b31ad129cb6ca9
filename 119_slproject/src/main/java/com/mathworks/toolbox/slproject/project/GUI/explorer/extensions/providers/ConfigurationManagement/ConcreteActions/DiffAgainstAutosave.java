/*
 * Adds a project file-menu item that compares the selected file against its autosave copy by
 * driving a shared diff-tool action. The item holds one info object and one action built around
 * it. When run, the status runnable loads the current selection into that info object, refreshes
 * the action's state and then fires the action on the project executor. It hands back a Status
 * that is marked complete once the action finishes or fails. A separate predicate enables the
 * item.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mde.difftool.DiffActionProvider;
import com.mathworks.mde.difftool.DiffAgainstAutosaveAction;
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
 * Menu item wrapping the Diff Against Autosave action.
 */
public class DiffAgainstAutosave extends CMActionProviderMenuItem {

    /**
     * Key passed to the superclass constructor; getTitle does not read it and takes its text from
     * the wrapped action instead.
     */
    public static final String RESOURCE_ID = "Action.diff-against-autosave.Label";

    /**
     * Field initializers run in textual order, so this must stay above the action field, or the
     * action would be built with null.
     */
    private final DiffActionProvider.DocumentDiffToolInfo fDocumentDiffToolInfo = new DiffActionProvider.DocumentDiffToolInfo();
    /**
     * The action keeps this same info object, so a setInput call on fDocumentDiffToolInfo changes
     * which file the action diffs.
     */
    private final DiffAgainstAutosaveAction   fDiffAgainstAutosave  = new DiffAgainstAutosaveAction(fDocumentDiffToolInfo);

    public DiffAgainstAutosave(final CmStatusCache cmCache, final ProjectManager projectManager, final ViewContext viewContext) {
        super(RESOURCE_ID, cmCache, projectManager, viewContext);
    }

    public String getTitle() {
        // The menu label is the name of the wrapped Swing action.
        return fDiffAgainstAutosave.getAction().getName();
    }

    /**
     * This menu item uses getStatusRunnable() instead. This has been overridden merely to escape the
     * abstract requirement. 
     */
    @Override
    public void run(final Collection< File > selectedFiles) throws Exception {}

    /**
     * Accepts every entry; whether the item can be used is decided only by the enabled condition
     * below.
     */
    public boolean isApplicable(final FileSystemEntry node) { 
        return true;
    }
    
    
    @Override
    public Predicate<ActionInput> createEnabledCondition() {
        return new Predicate<ActionInput>() {
            public boolean accept(final ActionInput argument) {
                // This uses its own info object, leaving the one the wrapped action reads untouched. The item is
                // enabled only for a single active file whose autosave file exists on disk.
                final DiffActionProvider.DocumentDiffToolInfo info = new DiffActionProvider.DocumentDiffToolInfo();
                info.setInput(argument);
                return info.isSingleFileActive()
                        && info.getAutoSaveFile() != null
                        && info.getAutoSaveFile().exists();
            }
        };
    }

    @Override
    public StatusRunnable<ActionInput> getStatusRunnable(FileMenuAction fileMenuAction, final ExceptionHandler handler) {
        return new StatusRunnable<ActionInput>() {
            @Override public Status run(ActionInput input) {
                // The input must be set before updateActionStatus so the action's state reflects
                // this selection rather than the previous one.
                fDocumentDiffToolInfo.setInput(input);
                fDiffAgainstAutosave.updateActionStatus();
                // This status is returned at once while the diff runs on the executor thread;
                // callers learn of completion only through markCompleted.
                final Status status = new Status();
                ProjectExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        try {
                            // The Runnable is the event source, and the command string is a fixed
                            // label for this action.
                            fDiffAgainstAutosave.getAction().actionPerformed(new ActionEvent(this, 0, "diffAgainstAutosave"));
                        } catch (Exception ex) {
                            // Failures from the diff action are reported through the view context.
                            fViewContext.handle(ex);
                        } finally {
                            // In finally so the status completes even when the action throws;
                            // otherwise anyone waiting on it would never see it finish.
                            status.markCompleted();
                        }
                    }
                });
                return status;
            }
        };

    }
}

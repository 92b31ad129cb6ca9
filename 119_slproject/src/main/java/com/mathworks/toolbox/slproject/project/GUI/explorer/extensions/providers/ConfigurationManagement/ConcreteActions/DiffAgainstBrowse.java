/*
 * Adds a project file-menu item that lets the user pick another file and diff the selection
 * against it, by driving a shared diff-tool action. The action is built around the item's own info
 * object. Each run copies the selection into that object and refreshes the action. It then fires
 * the action on the project executor and returns a Status that completes when the action ends,
 * whether or not it succeeded.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mde.difftool.DiffActionProvider;
import com.mathworks.mde.difftool.DiffAgainstBrowseAction;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

/**
 * Menu item wrapping the Diff Against Browse action.
 */
public class DiffAgainstBrowse extends CMActionProviderMenuItem {

    /**
     * Key given to the superclass constructor; the visible title comes from the wrapped action,
     * not from this key.
     */
    public static final String RESOURCE_ID = "browse-and-diff";

    /**
     * It must be declared before the action field, since initializers run in order and the action
     * captures this object.
     */
    private final DiffActionProvider.DocumentDiffToolInfo fDocumentDiffToolInfo = new DiffActionProvider.DocumentDiffToolInfo();
    private final DiffAgainstBrowseAction     fDiffAgainstBrowseAction  = new DiffAgainstBrowseAction(fDocumentDiffToolInfo);

    public DiffAgainstBrowse(final CmStatusCache cmCache, final ProjectManager projectManager, final ViewContext viewContext) {
        super(RESOURCE_ID, cmCache, projectManager, viewContext);
    }

    public String getTitle() {
        // The label is the wrapped Swing action's name.
        return fDiffAgainstBrowseAction.getAction().getName();
    }

    /**
     * This menu item uses getStatusRunnable() instead. This has been overridden merely to escape the
     * abstract requirement. 
     */
    @Override
    public void run(final Collection< File > selectedFiles) throws Exception {}

    /**
     * Every entry is accepted, so the menu item is always offered for any selection.
     */
    public boolean isApplicable(final FileSystemEntry node) { 
        return true;
    }

    @Override
    public StatusRunnable<ActionInput> getStatusRunnable(FileMenuAction fileMenuAction, final ExceptionHandler handler) {
        return new StatusRunnable<ActionInput>() {
            @Override public Status run(ActionInput input) {
                // The input is set first so that updateActionStatus and the later action both see
                // the current selection.
                fDocumentDiffToolInfo.setInput(input);
                fDiffAgainstBrowseAction.updateActionStatus();
                // The caller gets this Status immediately; it completes only in the finally block
                // below.
                final Status status = new Status();
                ProjectExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        try {
                            // The file browse and diff happen inside this call on the executor
                            // thread, not on the caller's thread.
                            fDiffAgainstBrowseAction.getAction().actionPerformed(new ActionEvent(this, 0, "diffAgainstBrowse"));
                        } catch (Exception ex) {
                            fViewContext.handle(ex);
                        } finally {
                            // It is always marked complete, even on an exception, so waiting code
                            // is released.
                            status.markCompleted();
                        }
                    }
                });
                return status;
            }
        };

    }
}

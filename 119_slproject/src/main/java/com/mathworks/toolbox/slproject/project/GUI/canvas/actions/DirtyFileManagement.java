/*
 * Opens the unsaved-changes file dialog, or tells the user that nothing is unsaved, while letting
 * only one check run at a time. Each invocation claims an AtomicBoolean and ignores the request if
 * the flag is already set. The check runs on the ProjectExecutor. It builds a dirty-file manager
 * from the control set and opens UnsavedChangesFileManagementDialog if any project has grouped
 * files; otherwise it posts an information dialog to the Swing event thread. A ProjectException
 * goes to ProjectExceptionHandler with the UI component as parent, and the flag is cleared when
 * the task ends, whatever the outcome.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.UnsavedChangesFileManagementDialog;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.filemanagement.ProjectFilesFileManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Open the dirty file management window, or report that there are no unsaved changes.
 *
 */
public class DirtyFileManagement extends MJAbstractAction {

    /**
     * Resource keys that SlProjectResources looks up for the no-changes dialog's title and
     * message.
     */
    public static final String NO_CHANGES_TITLE = "project.dirtyFileDialog.title";
    public static final String NO_CHANGES_DESCRIPTION = "project.dirtyFileDialog.noChanges";
    
    private final ProjectUI        fProjectUI;
    /**
     * True from the claim in actionPerformed until the background task finishes.
     */
    private final AtomicBoolean fIsOpen = new AtomicBoolean(false);

    /**
     * Construct the action with the appropriate text string.
     */
    public
    DirtyFileManagement(ProjectUI frame)
    {
        super(SlProjectResources.getString("canvas.menu.dirtyFileManagement"));
        fProjectUI = frame;
    }

    
    @Override
    public void
    actionPerformed(ActionEvent event)
    {
        final ProjectControlSet projectManagementSet = fProjectUI.getProjectControlSet();
        final JComponent parent = fProjectUI.getComponent();
        // getAndSet makes the test and the claim one atomic step, so two quick clicks start one
        // task: the second click sees true and does nothing.
        if(!fIsOpen.getAndSet(true)){
           ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                 try {
                     ProjectFilesFileManager dirtyFileManager = ProjectFilesFileManager.createDirtyFileManager((ProjectManagementSet)projectManagementSet);
                     if(!dirtyFileManager.getFilesGroupedByProject().isEmpty()) {
                        UnsavedChangesFileManagementDialog.create(dirtyFileManager, parent);
                    } else {
                        // This branch runs on the executor thread, so the information dialog is
                        // built on the Swing event thread instead.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                new InformationDialog(SlProjectResources.getString(NO_CHANGES_TITLE), SlProjectResources.getString(NO_CHANGES_DESCRIPTION), parent).show();
                             }
                        });
                    }
                } catch (ProjectException e) {
                    ProjectExceptionHandler.handle(e, parent);
                } finally {
                    // Clearing the flag in finally means a thrown exception cannot leave the
                    // action unable to start again.
                    fIsOpen.set(false);
                }
            }
           });
        }
    }


}

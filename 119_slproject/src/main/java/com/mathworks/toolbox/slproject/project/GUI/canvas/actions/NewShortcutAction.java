/*
 * Swing action that lets the user define a project shortcut and then registers it. On a click, the
 * entry point specification dialog collects a definition on the calling thread. If the user gives
 * one, a ProjectExecutor task checks that the shortcut's file exists and passes the definition to
 * the project's entry point manager. Any ProjectException from that task goes to the view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.EntryPointSpecificationDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.SelectedFileContext;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;
import java.io.File;

public class NewShortcutAction extends MJAbstractAction {

    private final ProjectManager fProjectManager;
    private final ViewContext    fViewContext;
    private final SelectedFileContext selectedFileContext;

    /**
     * The manager and selected file context are taken once here, and the action keeps these
     * references for its lifetime.
     */
    public NewShortcutAction(final ProjectControlSet projectControlSet,
                             final ViewContext viewContext) {
        fProjectManager = projectControlSet.getProjectManager();
        selectedFileContext = projectControlSet.getSelectedFileContext();
        fViewContext    = viewContext;
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        final EntryPoint entryPointDefinition = defineEntryPoint();
        // A null result means the dialog produced no definition, so nothing is scheduled.
        if (entryPointDefinition == null) {
            return;
        }

        setEntryPoint(entryPointDefinition);
    }


    private void setEntryPoint(final EntryPoint entryPointDefinition) {
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    assertFileExists(entryPointDefinition.getFile());

                    fProjectManager.getEntryPointManager().setEntryPoint(entryPointDefinition);
                } catch (ProjectException exception) {
                    fViewContext.handle(exception);
                }
            }
        });
    }

    /**
     * Turns a missing file into a ProjectException, so the handler in setEntryPoint reports it and
     * the entry point manager is never called for that file.
     */
    private static void assertFileExists(final File file) throws ProjectException {
        if (! file.exists()) {
            throw new CoreProjectException("exception.file.doesNotExist");
        }
    }


    private EntryPoint defineEntryPoint() {
        final EntryPointSpecificationDialog dialog = EntryPointSpecificationDialog.newInstance(fProjectManager, selectedFileContext, fViewContext.getComponent());

        // The finally block disposes the dialog whether acquireInput returns or throws.
        try {
            return dialog.acquireInput();
        } finally {
            dialog.dispose();
        }
    }
}

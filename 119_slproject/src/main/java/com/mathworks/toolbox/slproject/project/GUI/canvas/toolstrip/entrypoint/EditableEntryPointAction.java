/*
 * Adds a right-click menu with Edit, Edit file and Delete to a runnable toolstrip entry point. The
 * constructor keeps the project manager, view context and progress controller from the control
 * set. It also stores this object in the action's own values under the context-menu-contributor
 * key. Each menu click builds a fresh inner action, and all of them read the same final fields of
 * the outer instance. Edit and Delete ask the user on the clicking thread, then hand their work to
 * the ProjectExecutor. Any ProjectException is reported through the view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint;

import com.google.common.collect.ImmutableMap;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.EntryPointSpecificationDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JPopupMenu;

public class EditableEntryPointAction extends EntryPointAction implements TSContextMenuContributor {
    /**
     * Resource keys passed to SlProjectResources.getString to label the three menu items.
     */
    public static String EDIT_MENU_ID = "shortcut.toolstrip.menu.edit";
    public static String DELETE_MENU_ID = "shortcut.toolstrip.menu.delete";
    public static String EDIT_FILE_MENU_ID = "shortcut.toolstrip.menu.file.open";

    private final ProjectManager fProjectManager;
    private final ViewContext fViewContext;
    private final EntryPoint fEntryPoint;
    private final ProgressController fProgressController;

    public EditableEntryPointAction(EntryPoint entryPoint, ProjectControlSet projectControlSet, ViewContext viewContext) {
        // viewContext also becomes the base class's exception handler, so failures from running
        // the entry point and failures from these menu actions reach the same handler.
        super(entryPoint, projectControlSet, viewContext);
        this.fProjectManager = projectControlSet.getProjectManager();
        this.fViewContext = viewContext;
        this.fEntryPoint = entryPoint;
        this.fProgressController = projectControlSet.getProgressController();

        putValue("toolstrip-context-menu-contributor", this);
        putValue("cash_ts_component", false);
    }


    /**
     * Called when the user is ready to invoke an action related to a specific location in the
     * component.
     *
     * @param popupMenu MMenu that can be customized for the specific location
     * @param mouseEvent MouseEvent corresponding to the user's interaction
     */
    @Override
    public void contributeToToolstripContextMenu(JPopupMenu popupMenu, MouseEvent mouseEvent) {
        // Each insert goes to index 0 and pushes earlier items down: [Delete], then [EditFile,
        // Delete], then [Edit, EditFile, Delete]. All three end up above whatever the menu already
        // held.
        popupMenu.insert(new DeleteAction(), 0);
        popupMenu.insert(new EditFileAction(), 0);
        popupMenu.insert(new EditAction(), 0);
    }

    private class EditFileAction extends MJAbstractAction {
        private EditFileAction() {
            super(SlProjectResources.getString(EDIT_FILE_MENU_ID));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Runs on the ProjectExecutor so the clicking thread does not wait while MATLAB opens
            // the file.
            ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // For a file at /work/it's.m the command built below is
                    // uiopen('/work/it''s.m',1).
                    final File file = fEntryPoint.getFile();
                    // Single quotes are doubled so the path stays one MATLAB string literal
                    final String uiOpen = "uiopen('" + file.getAbsolutePath().replace("'", "''") + "',1)";

                    // setBackground(false) makes this a foreground task, and its label is the
                    // resource text filled with the file's short name rather than its full path.
                    ProgressTaskDefinition taskDefinition = new DefinitionBuilder(SlProjectResources.getString("shortcut.toolstrip.menu.file.open.task", file.getName()))
                            .setBackground(false)
                            .create();

                    try {
                        // try-with-resources closes the task only after invokeAndWait returns, so
                        // the progress display covers both the wait for MATLAB and the open
                        // itself.
                        try (MutableProgressTask task = fProgressController.startTask(taskDefinition)) {

                            CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                                @Override
                                public void run() throws Exception {
                                    Matlab.mtEval(uiOpen);
                                }
                            });
                        }
                    } catch (ProjectException e) {
                        // Catches a ProjectException from starting the task, evaluating the
                        // command or closing the task; other exception types are not caught here.
                        fViewContext.handle(e);
                    }
                }
            });
        }
    }

    private class EditAction extends MJAbstractAction {
        private EditAction() {
            super(SlProjectResources.getString(EDIT_MENU_ID));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Built and shown on the clicking thread, and given the current entry point to edit.
            EntryPointSpecificationDialog editShortcutDialog = new EntryPointSpecificationDialog(
                    SlProjectResources.getString("interface.dialog.editEntryPoint"),
                    fProjectManager,
                    fViewContext.getComponent(),
                    fEntryPoint);

            try {
                // acquireInput returns either the edited entry point or null, and only a non-null
                // result is saved.
                final EntryPoint entryPoint = editShortcutDialog.acquireInput();
                if (entryPoint == null) {
                    return; // User has cancelled adding an entryPoint
                }

                asynchronouslyDefineEntryPoint(entryPoint);

            } finally {
                // dispose runs on the cancel path, on the save path and when acquireInput throws.
                editShortcutDialog.dispose();
            }
        }

        /**
         * Only queues the save; dispose in actionPerformed does not wait for setEntryPoint to run,
         * and a failure is reported through the view context instead of thrown.
         */
        private void asynchronouslyDefineEntryPoint(final EntryPoint entryPoint) {
            ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fProjectManager.getEntryPointManager().setEntryPoint(entryPoint);

                    } catch (ProjectException e) {
                        fViewContext.handle(e);
                    }
                }
            });
        }
    }

    private class DeleteAction extends MJAbstractAction {
        private DeleteAction() {
            super(SlProjectResources.getString(DELETE_MENU_ID));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Only an OK answer queues the removal.
            if (userWantsToDeleteShortcut(fViewContext.getComponent())) {
                asynchronouslyRemoveEntryPoint();
            }
        }

        private void asynchronouslyRemoveEntryPoint() {
            ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The entry point and the manager are handed to
                        // EntryPointUtils.removeToolstripVisibilty, and this runs on the
                        // ProjectExecutor.
                        EntryPointUtils.removeToolstripVisibilty(fEntryPoint, fProjectManager.getEntryPointManager());

                    } catch (ProjectException e) {
                        fViewContext.handle(e);
                    }
                }
            });
        }

        private boolean userWantsToDeleteShortcut(Component parent) {
            // ImmutableMap keeps insertion order, so OK comes before Cancel when the map is
            // iterated; each button label maps to the Boolean meant for that choice.
            ImmutableMap<String, Boolean> options =
                    ImmutableMap.of(CompUtilWidgetResources.getString("ok"), Boolean.TRUE, CompUtilWidgetResources.getString("cancel"), Boolean.FALSE);

            return HTMLMessageDialog.showDialog(
                    SlProjectResources.getString("shortcut.toolstrip.menu.delete.confirm.title"),
                    SlProjectResources.getString("shortcut.toolstrip.menu.delete.confirm.question"),
                    HTMLMessageDialog.Type.WARNING, options, Boolean.TRUE, parent);
        }
    }
}

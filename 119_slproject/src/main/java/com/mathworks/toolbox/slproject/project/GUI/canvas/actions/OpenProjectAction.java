/*
 * Swing action that lets the user choose a project folder and loads it. actionPerformed shows a
 * directory chooser and, on approval, calls the static loadProject, which OpenProjectFileAction
 * also uses. loadProject runs on the ProjectExecutor. If the chosen path equals the root of the
 * first loaded project, it only shows that project's canvas on the EDT. Otherwise, in
 * single-instance mode with a project already loaded, the dirty file dialog may cancel the load;
 * if it does not, the path is added to the singleton store as a top-level project.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.DirtyFileManagementDialog;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class OpenProjectAction extends MJAbstractAction {

    private final ViewContext fViewContext;

    public OpenProjectAction(ViewContext viewContext) {
        super(SlProjectResources.getString("canvas.menu.open"));
        fViewContext = viewContext;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
        fileChooser.setDialogTitle(SlProjectResources.getString("canvas.load.selectDirectory"));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        fileChooser.showOpenDialog(ProjectRootComponentFinder.locateParent(fViewContext.getComponent()));

        // Cancelling or closing the chooser leaves another state, so nothing is loaded.
        if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
            loadProject(fileChooser.getSelectedFile(), fViewContext);
        }
    }

    public static void loadProject(final File file, final ViewContext context) {

        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final LoadedProject project = SingletonProjectStore.getFirstRoot();

                    if (isOpen(project, file)) {
                        show(file);
                    } else {
                        // The user is asked to deal with unsaved files only when a project is
                        // already loaded and the factory is not multi-instance.
                        if (project != null && !ProjectCanvasFactorySingleton.getInstance().isMultiInstance()) {

                            final boolean abortProjectClose = DirtyFileManagementDialog.shouldAbortProjectCloseDueToDirtyFiles(project.getProjectControlSet(), ProjectRootComponentFinder.locateParent(context.getComponent()));

                            // A true result returns before addTopLevelProject, so the current
                            // project is kept and nothing new is loaded.
                            if (abortProjectClose) {
                                return;
                            }
                        }
                        SingletonProjectStore.getInstance().addTopLevelProject(file);
                    }

                } catch (ProjectException e) {
                    // A ProjectException from the store or the dirty file check is reported
                    // through the view context rather than escaping the executor task.
                    context.handle(e);
                }
            }
        });
    }

    private static void show(final File file) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Controllers here are keyed by absolute path, whereas CreateProjectAction keys
                // them by a session UUID.
                final ProjectCanvasController controller = ProjectCanvasFactorySingleton.getInstance().provideFor(file.getAbsolutePath());
                controller.setVisible(true);
            }
        });
    }

    /**
     * Uses File.equals, which compares abstract pathnames, so a relative or differently written
     * path to the same folder does not count as open.
     */
    private static boolean isOpen(final LoadedProject project, final File file) {
        return project != null && project.getProjectRoot().equals(file);
    }
}

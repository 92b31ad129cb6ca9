/*
 * A Swing canvas that lets the user pick a zip archive and a destination folder, then extracts the
 * archive into a new top-level project. Each selector's action listener pushes its file into one
 * shared ProjectCreatorFromZip and into the collision warning, then recomputes whether the Extract
 * button is enabled. Pressing Extract queues work on ProjectExecutor. That work validates the
 * archive, offers to create the folder, validates the folder, switches the canvas to a creation
 * child on the event thread, and then creates and registers the project. Cancel, or a failure
 * during creation, removes the current child from the controller.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.widgets.DefaultDirectoryNaming;
import com.mathworks.toolbox.shared.computils.file.widgets.DirectorySelector;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.AbstractProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCreationCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.creation.ProjectFolderCreationDialog;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ArchiveFileSelector;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ZipFileCollisionWarningAffordance;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreatorFromZip;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.DefaultProjectFolderPref;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class ExtractProjectCanvas extends AbstractProjectCanvasChild {
    /**
     * Holds the chosen zip file and project root, written only by the two selector listeners;
     * enableCreateButton and importProject read them back from here rather than from the widgets.
     */
    private final ProjectCreatorFromZip fProjectCreator;
    private final JPanel fMainPanel;
    private final JButton fCreateButton;
    private final ArchiveFileSelector fFileSelector;
    private final DirectorySelector fDirectorySelector;
    /**
     * Fed the same archive and destination as fProjectCreator by the same listeners, so the
     * collision warning always describes the pair that Extract would use.
     */
    private final ZipFileCollisionWarningAffordance fWarningAffordance = new ZipFileCollisionWarningAffordance("interface.project.extractProject.collision");
    private final ProjectCanvasController fProjectCanvasController;

    public ExtractProjectCanvas(ProjectCanvasController projectCanvasController) {
        super();
        fProjectCanvasController = projectCanvasController;
        fProjectCreator = new ProjectCreatorFromZip();
        fMainPanel = new MJPanel(new BorderLayout());
        fMainPanel.setName("extractProject");
        fCreateButton = createCreateButton();
        // The preferred default project folder, used as the base for the folder name proposed
        // below.
        File defaultPath = new DefaultProjectFolderPref().getValue();
        fDirectorySelector = new DirectorySelector(fMainPanel);
        // Starts with the default folder and an empty name; the archive listener later supplies a
        // name taken from the chosen archive.
        final DefaultDirectoryNaming defaultPathNamer = new DefaultDirectoryNaming(fDirectorySelector, defaultPath, "");
        fFileSelector = new ArchiveFileSelector(fMainPanel);
        fFileSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File archive = fFileSelector.getFile();
                // Creator and warning are updated before enableCreateButton runs, so the button
                // state reflects the newly chosen archive.
                fProjectCreator.setZipFile(archive);
                fWarningAffordance.setZipFile(archive);
                enableCreateButton();
                File file = fFileSelector.getFile();
                // Proposes a project folder named after the archive with its extension stripped;
                // clearing the archive passes null instead of a name.
                defaultPathNamer.setDirectoryName(file == null ? null : FileUtil.getNameWithExtensionStripped(file));
            }
        });
        fDirectorySelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File file = fDirectorySelector.getFile();
                // Only the destination changes here; the archive already held by the creator is
                // kept, and the button is re-evaluated against both.
                fProjectCreator.setProjectRoot(file);
                fWarningAffordance.setDestination(file);
                enableCreateButton();
            }
        });
        buildGUI();
        // Sets the initial enabled state from whatever the creator holds before either selector
        // has fired.
        enableCreateButton();
    }

    @Override
    public String getTitle() {
        return SlProjectResources.getString("interface.project.extractProject.title");
    }

    @Override
    public JComponent getComponent() {
        return fMainPanel;
    }

    private void buildGUI() {
        // Description labels
        MJLabel zipLabel = new MJLabel(SlProjectResources.getString("interface.project.extractProject.zipFile"));
        MJLabel extractLabel = new MJLabel(SlProjectResources.getString("interface.project.creation.projectDirectory"));

        // Buttons
        JButton cancelButton = createCancelButton();

        // Main panel layout
        final GroupLayout layout = new GroupLayout(fMainPanel);
        fMainPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        layout.setHorizontalGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup()
                                                        .addComponent(zipLabel)
                                                        .addComponent(extractLabel))
                                        .addGroup(layout.createParallelGroup()
                                                        .addComponent(fFileSelector)
                                                        .addComponent(fDirectorySelector)
                                                        .addComponent(fWarningAffordance.getComponent())
                                                        .addGroup(layout.createSequentialGroup()
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(fCreateButton)
                                                                        .addComponent(cancelButton))));

        layout.setVerticalGroup(layout.createSequentialGroup()
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                      .addComponent(zipLabel)
                                                      .addComponent(fFileSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                      .addComponent(extractLabel)
                                                      .addComponent(fDirectorySelector, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addComponent(fWarningAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addGap(0, 0, Integer.MAX_VALUE)
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                      .addComponent(fCreateButton)
                                                      .addComponent(cancelButton)));
    }

    private JButton createCreateButton() {
        final JButton result = new MJButton(SlProjectResources.getString("interface.project.extractProject.extract"));
        result.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The click handler only schedules importProject, and importProject schedules its
                // own runnable on the same executor, so no validation or extraction runs on the
                // event thread.
                ProjectExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        importProject();
                    }
                });
            }
        });
        result.setName("extractButton");
        return result;
    }

    private JButton createCancelButton() {
        final JButton result = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        result.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeCanvas();
            }
        });
        result.setName("cancelButton");
        return result;
    }

    private void importProject() {
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                File root = fProjectCreator.getProjectRoot();
                // Wraps this canvas's component as the ViewContext that both the folder-creation
                // prompt and validation errors report to.
                ViewContext viewContext = new DeferredComponentExceptionHandler(getComponent());
                try {
                    // The archive is checked before the user is asked about the folder, so no
                    // prompt appears for an unusable archive; the folder is validated only after
                    // that prompt. Declining the prompt returns without any message.
                    fProjectCreator.validateArchive();
                    if (!ProjectFolderCreationDialog.askToCreateProjectFolder(root, viewContext))
                        return;
                    fProjectCreator.validateExtractionFolder();
                } catch (ProjectException exception) {
                    // Any validation error is shown through the view context, and the canvas stays
                    // open so the user can correct the selection.
                    viewContext.handle(exception);
                    return;
                }
                // The controller's ID becomes the project root's absolute path before the creation
                // child is shown.
                fProjectCanvasController.setID(root.getAbsolutePath());
                try {
                    // This code runs on an executor thread, so the child swap is posted to the
                    // event thread while create() continues here, letting the creation child be
                    // shown while extraction runs.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fProjectCanvasController.setChild(new ProjectCreationCanvasChild());
                        }
                    });
                    SingletonProjectStore.getInstance().addTopLevelProject(fProjectCreator.create());
                } catch (ProjectException e) {
                    // Creation errors are reported against the controller's component, because
                    // this canvas is no longer the current child once the creation child has been
                    // posted.
                    ProjectExceptionHandler.handle(e, fProjectCanvasController.getComponent());
                    // Posted after the earlier setChild on the same event queue, so this removal
                    // runs after the creation child has been installed and removes that child.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fProjectCanvasController.removeCurrentChild();
                        }
                    });
                }
            }
        });
    }

    private void closeCanvas() {
        // Called from the Cancel listener, so it already runs on the event thread and needs no
        // invokeLater.
        fProjectCanvasController.removeCurrentChild();
    }

    private void enableCreateButton() {
        // Only checks that both files are chosen; whether they are usable is decided later by the
        // validation calls in importProject.
        fCreateButton.setEnabled(fProjectCreator.getProjectRoot() != null &&
            fProjectCreator.getZipFile() != null);
    }
}

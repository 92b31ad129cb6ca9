/*
 * Builds the dialog that archives the current project and attaches the archive to a new email. The
 * constructor runs on the event thread and lays out the export profile and the attach/cancel
 * buttons. Pressing attach disables every component and moves the work to a worker thread. There
 * the archive is written to a unique temporary directory and passed to a MAPI message. Label
 * changes, window closing and re-enabling the controls are all posted back to the event thread.
 */
package com.mathworks.toolbox.slprojectsharing.email;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.BusySaveCancelButtons;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.ExportProfileComponent;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.RequiredFilesValidator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.ShareProjectComponentHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.SuccessfullyLoadedProjectValidator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.WindowCloser;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.archiving.AbortProjectExportException;
import com.mathworks.toolbox.slproject.project.archiving.Archiver;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiver;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiverFactory;
import com.mathworks.toolbox.slproject.project.archiving.ProjectExport;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolbox.slprojectsharing.email.resources.EmailShareResources;
import com.mathworks.toolbox.slprojectsharing.utils.email.mapi.MAPIException;
import com.mathworks.toolbox.slprojectsharing.utils.email.mapi.MAPIMessageBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

import static com.mathworks.cfbutils.FileUtils.createUniqueTempDir;
import static com.mathworks.toolbox.slproject.project.archiving.utils.ProjectArchiverFactoryUtils.getDefaultFactory;
import static com.mathworks.toolbox.slprojectsharing.email.resources.EmailShareResources.getString;
import static javax.swing.SwingUtilities.invokeLater;

/**
 * Form for sharing a project by email
 *
 */
class ShareToEmailUserForm implements ShareExtension.Titled, ShareExtension.Form {

    /**
     * Supplies both the archive file extension and the archiver, so the file name and the file
     * format come from the same source.
     */
    private static final ProjectArchiverFactory FACTORY = getDefaultFactory();
    private static final ProgressTaskDefinition TASK_DEFINITION = new DefinitionBuilder(getString("interface.email.export.progress")).create();
    private static final String DESCRIPTION = getString("interface.email.export.description");

    /**
     * The assembled panel, created once by the handler at the end of the constructor and returned
     * by getComponent.
     */
    private final JComponent fRoot;
    private final ShareProjectComponentHandler fHandler;
    private final ExportProfileComponent fExportProfile;
    private final BusySaveCancelButtons fButtons;

    /**
     * Closes the hosting window; it is used both as the cancel action and after a successful send.
     */
    private final WindowCloser fWindowCloser;

    @ThreadCheck(access = OnlyEDT.class)
    ShareToEmailUserForm(final ProjectManagementSet projectSet, final ShareExtension.FormManager formManager) {
        this.fWindowCloser = new WindowCloser(formManager);

        // Create the list of handlers
        this.fHandler = new ShareProjectComponentHandler();

        // Create components
        this.fExportProfile = new ExportProfileComponent(projectSet, formManager, this);
        // The order of the append calls sets the order of the components in the panel, so the
        // profile appears above the buttons.
        fHandler.appendComponent(fExportProfile);

        this.fButtons = new BusySaveCancelButtons(getString("ui.button.attach"));
        fHandler.appendComponent(fButtons);

        // Create the attach action
        ActionListener attachListener = new ActionListener() {
            // All components are disabled before the work is queued, so a second click cannot
            // start a second archive while one is running. The finally block in
            // createArchiveAndAttachToEmail re-enables them.
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disable components while creating archive
                fHandler.setAllEnabled(false);

                // Create the archive on a worker thread
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The form manager doubles as the ViewContext that receives any
                        // ProjectException raised during the export.
                        createArchiveAndAttachToEmail(projectSet, formManager);
                    }
                });
            }
        };

        // Link the buttons
        fButtons.setActions(attachListener, fWindowCloser);

        // Construct the panel
        this.fRoot = fHandler.constructPanel(DESCRIPTION);
    }

    @Override
    public String getTitle() {
        return getString("interface.email.export.title");
    }

    /**
     * The method must run off the event thread because archiving and the MAPI send can block.
     * Every UI change it makes is therefore posted with invokeLater.
     */
    @ThreadCheck(access = NotEDT.class)
    private void createArchiveAndAttachToEmail(ProjectManagementSet projectSet, ViewContext context) {
        try {
            // Report that the task has started
            try (MutableProgressTask task = projectSet.getProgressController().startTask(TASK_DEFINITION)) {
                // Get project name
                String projectName = ShareProjectComponentHandler.getProjectName(projectSet);
                // An empty project name would produce a file name made only of the extension, so a
                // resource default is used instead.
                if (projectName.isEmpty()) {
                    projectName = EmailShareResources.getString("interface.email.export.defaultFileName");
                }

                // Create the archive file in a unique temporary directory
                File file;
                try {
                    // A fresh directory per export keeps two shares of the same project from
                    // overwriting each other's file. For example, a project named Demo and an
                    // extension of zip would give Demo.zip.
                    file = new File(createUniqueTempDir(true), projectName + "." + FACTORY.getExtension());
                } catch (IOException e) {
                    // The IOException is wrapped so that the outer catch passes it to the view
                    // context like any other project failure.
                    throw new CoreProjectException(e);
                }

                // Export the project with validators for loaded projects and required files
                ProjectExport export = fExportProfile.createProjectExport();
                // The validators can stop the export, for example when a referenced project did
                // not load. That stop surfaces as AbortProjectExportException, which is swallowed
                // below.
                export.addHierarchyValidator(new SuccessfullyLoadedProjectValidator(this));
                RequiredFilesValidator validator = new RequiredFilesValidator(projectSet, this);
                export.addExportValidator(validator);
                ProjectArchiver install = export.getProjectArchiver(projectSet.getProjectManager());
                // The extra files found by the required-files validator are added to the archive
                // contents before the archiver is created.
                install.addDependencies(validator.getDependencies());
                Archiver archiver = FACTORY.createArchiver(install);

                invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the event thread because the worker thread must not touch
                        // Swing components.
                        fButtons.setLabelText(SlProjectResources.getString("interface.project.exportProject.busy.create"));
                    }
                });

                // Save the export as an archive
                archiver.archive(file);

                // Create the email and attach the archive
                try {
                    // The result of send decides whether the window closes. If it returns false,
                    // the dialog stays open so the user can try again.
                    boolean sent = new MAPIMessageBuilder()
                        .setSubject(projectName)
                        .setMessage(ShareProjectComponentHandler.getProjectDescription(projectSet))
                        .setParent(getComponent())
                        .addAttachment(file)
                        .send();
                    if (sent) {
                        // Close the window
                        invokeLater(fWindowCloser);
                    }
                } catch (MAPIException e) {
                    // MAPI failures are turned into a ProjectException so the user sees them
                    // through the same context handler.
                    throw new CoreProjectException(e);
                }
            }
        } catch (AbortProjectExportException ignored) {
            // Fall through
        } catch (ProjectException e) {
            // Aborts are ignored silently, and only real export or email errors reach the handler.
            context.handle(e);
        } finally {
            // The controls are re-enabled on every exit path, whether the email was sent, the
            // export was aborted or an error occurred.
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Re-enable controls
                    fHandler.setAllEnabled(true);
                }
            });
        }
    }

    @Override
    public void dispose() {
        // Passes disposal on to each component registered with the handler.
        fHandler.disposeAll();
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}

/*
 * Builds the form that saves the current project as a .sltx template and runs the save off the
 * event dispatch thread. A handler collects three components (template specification fields,
 * export profile, and save/cancel buttons), builds the panel from them, and enables or disables
 * them together. The fields stay disabled until the specification component is ready. Save
 * validates the fields, asks for a file and hands createTemplate to ProjectExecutor.
 * createTemplate refuses built-in groups, builds an archiver with validators and dependencies,
 * writes the template, closes the window, and shows a dialog if the template was not already on
 * the path.
 */
package com.mathworks.toolbox.slproject.project.GUI.templates;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.BusySaveCancelButtons;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.ExportProfileComponent;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.RequiredFilesValidator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.ShareProjectComponentHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.SuccessfullyLoadedProjectValidator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.WindowCloser;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.archiving.AbortProjectExportException;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiver;
import com.mathworks.toolbox.slproject.project.archiving.ProjectExport;
import com.mathworks.toolbox.slproject.project.archiving.utils.ProjectArchiverFactoryUtils;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.sltx.SltxTemplateCreator;
import com.mathworks.toolbox.slproject.project.util.file.ArchiveExtensionFilter;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * GUI for creating templates.
 */
public class TemplateCreatorCanvas implements ShareExtension.Titled, ShareExtension.Form
{

    /**
     * The extension is stored without the dot; getDefaultFile adds the dot when it names the
     * suggested file.
     */
    public static final String SLTX_EXTENSION = "sltx";
    private static final FileExtensionFilter SLTX_FILTER =
        new ArchiveExtensionFilter(SlProjectResources.getString("templates.sltx.file.description"), SLTX_EXTENSION);
    private static final List<FileExtensionFilter> FILE_FILTERS =
        Collections.singletonList(SLTX_FILTER);
    /**
     * This task definition is started on the project's progress controller for the length of each
     * createTemplate call.
     */
    private static final ProgressTaskDefinition TASK_DEFINITION = new DefinitionBuilder(
            SlProjectResources.getString("interface.project.createTemplate.progress")).create();
    private static final String DESCRIPTION = SlProjectResources.getString("interface.project.createTemplate.Description");

    private final JComponent fRoot;
    private final ShareProjectComponentHandler fHandler;
    private final ExportProfileComponent fExportProfile;
    private final BusySaveCancelButtons fButtons;
    private final WindowCloser fWindowCloser;

    /**
     * Constructor.
     *
     * @param project       The project to create a template from.
     * @param formManager   The {@code FormManager} that contains and manages this form.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public TemplateCreatorCanvas(final ProjectManagementSet project,
                                 final ShareExtension.FormManager formManager) {
        // The same closer serves as the cancel action and, after a successful save, closes the
        // window in showSuccessDialog.
        fWindowCloser = new WindowCloser(formManager);
        fHandler = new ShareProjectComponentHandler();

        // Create the specification, export profile and button components, adding each to the handler.
        final TemplateSpecificationComponent spec = new TemplateSpecificationComponent(project, formManager);
        // Because each component is appended to fHandler, setAllEnabled, constructPanel and
        // disposeAll act on all three together.
        fHandler.appendComponent(spec);
        fExportProfile = new ExportProfileComponent(project, formManager, this);
        fHandler.appendComponent(fExportProfile);
        fButtons = new BusySaveCancelButtons(SlProjectResources.getString("ui.button.saveAs"));
        fHandler.appendComponent(fButtons);

        // Create the save response.
        final ActionListener saveHandler = event -> {
            // Clears any earlier status text before a new attempt; createTemplate later sets the
            // busy message.
            fButtons.setLabelText("");
            // Disables the form so that a second save cannot start while this one is being
            // validated or run.
            fHandler.setAllEnabled(false);
            try {
                // A ProjectException from invalid fields goes to the catch below, is reported
                // through formManager, and the form is re-enabled.
                spec.validateFields();
                final String fileNameHint = spec.getCurrentName();
                final File file = BusySaveCancelButtons.validatedFileSelection(FILE_FILTERS,
                        getDefaultFile(fileNameHint), ProjectRootComponentFinder.locateParent(getComponent()));
                // If no file comes back, nothing is saved and control falls through to re-enable
                // the form.
                if (file != null) {
                    final TemplateSpecification templateSpecification = spec.createTemplateSpecification(file);
                    // formManager is passed as the ViewContext, so errors from creation are
                    // reported the same way as validation errors here; the early return leaves the
                    // form disabled until createTemplate's finally block re-enables it.
                    ProjectExecutor.getInstance().execute(() -> createTemplate(templateSpecification, file, project,
                            formManager));
                    // Note: editability will be reverted after the save is done
                    return;
                }
            } catch (ProjectException e) {
                formManager.handle(e);
            }
            fHandler.setAllEnabled(true);
        };

        // Disable all the fields until the specification component is ready, and set the button actions.
        fHandler.setAllEnabled(false);
        // saveHandler is the save action and the window closer is the cancel action.
        fButtons.setActions(saveHandler, fWindowCloser);

        // Construct the panel.
        fRoot = fHandler.constructPanel(DESCRIPTION);
        fRoot.setName("TemplateCreator");

        // Re-enable components once the specification component is ready.
        ProjectExecutor.getInstance().execute(() -> {
            // Waiting happens on ProjectExecutor, and the enable is posted back with invokeLater
            // because the Swing components are changed on the event dispatch thread.
            spec.waitForReady();
            SwingUtilities.invokeLater(() -> {
                fHandler.setAllEnabled(true);
            });
        });
    }

    /**
     * Runs on an executor thread, so every Swing update inside it is posted with invokeLater.
     */
    @ThreadCheck(access = NotEDT.class)
    private void createTemplate(final TemplateSpecification specification, final File file, final ProjectManagementSet project,
                                final ViewContext context) {
        // AbortProjectExportException ends creation without any error report; other
        // ProjectExceptions go to the context, and either way the finally block re-enables the
        // form.
        try {
            // The progress task stays open for the whole creation and is closed by
            // try-with-resources even when an exception escapes.
            try (final MutableProgressTask ignored = project.getProgressController().startTask(TASK_DEFINITION)) {
                // A group that the MATLAB check reports as built in is refused before any file is
                // written; if the check itself fails it returns false and creation goes ahead.
                if (isInBuiltinGroup(specification.getGroup())) {
                    throw new CoreProjectException("interface.project.createTemplate.cannotAddToBuiltinGroup", specification.getGroup());
                }
                ProjectArchiverFactoryUtils.ensureParentExists(file);
                final ProjectExport projectExport = fExportProfile.createProjectExport();
                projectExport.addHierarchyValidator(new SuccessfullyLoadedProjectValidator(this));
                // The same RequiredFilesValidator is registered as an export validator and later
                // asked for the dependencies that are added to the archiver.
                final RequiredFilesValidator requiredFilesValidator = new RequiredFilesValidator(project, this);
                projectExport.addExportValidator(requiredFilesValidator);
                final ProjectArchiver archiver = projectExport.getProjectArchiver(project.getProjectManager());
                archiver.addDependencies(requiredFilesValidator.getDependencies());
                final SltxTemplateCreator sltxTemplateCreator = new SltxTemplateCreator(archiver);
                // The status label is posted to the event thread because this method runs off it.
                SwingUtilities.invokeLater(() -> fButtons.setLabelText(
                        SlProjectResources.getString("interface.project.createTemplate.busy.create")));
                sltxTemplateCreator.create(specification);
                // Reached only when create returns normally, so the window closes and the path
                // check runs only after a successful save.
                showSuccessDialog(specification, fWindowCloser);
            }
        } catch (final AbortProjectExportException ignored) {
        } catch (final ProjectException e) {
            context.handle(e);
        } finally {
            // Runs after success, abort and error alike, so a save that has started does not leave
            // the fields disabled.
            SwingUtilities.invokeLater(() -> fHandler.setAllEnabled(true));
        }
    }

    @Override
    public String getTitle() {
        return SlProjectResources.getString("interface.project.createTemplate.title");
    }

    /**
     * Returns null when MATLAB reports no current directory; otherwise FileUtils.getNextNamedFile
     * picks a file in that directory from the cleaned name plus ".sltx".
     */
    private static File getDefaultFile(final String fileNameHint) {
        final String fileName = removeUnsupportedCharsFromTemplateName(fileNameHint);
        final File currentDirectory = MatlabPath.getCurrentDirectory();
        return currentDirectory == null ? null : FileUtils.getNextNamedFile(currentDirectory, fileName,
                "." + SLTX_EXTENSION, false, "", new FileFilter[0]);
    }

    /**
     * For example, "_1 My-Model" loses the space and hyphen to give "_1MyModel", then the leading
     * "_1" to give "MyModel"; "%%%" becomes empty and falls back to "template".
     */
    private static String removeUnsupportedCharsFromTemplateName(final String fileNameHint) {
        // remove non-word characters, and then remove any leading non-alphabetic characters
        final String fileName = fileNameHint.replaceAll("\\W+", "").replaceAll("^[^\\p{Alpha}]*", "");
        return fileName.isEmpty() ? "template" : fileName;
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    @Override
    public void dispose() {
        // Dispose the components in the handler.
        fHandler.disposeAll();
    }

    //
    // Private methods.
    //

    @ThreadCheck(access = NotEDT.class)
    private void showSuccessDialog(final TemplateSpecification specification, final Runnable windowCloser) {
        final String templateAbsolutePath = specification.getFile().getAbsolutePath();
        // The MATLAB call is made here, off the event thread, before anything is posted to Swing.
        final boolean wasAlreadyInPath = addTemplateToTemporaryPathAndReturnWhetherItWasOnPathBefore(templateAbsolutePath);
        SwingUtilities.invokeLater(() -> {
            // The parent is located before the window is closed, so the lookup happens while the
            // form is still shown.
            final Component parent = ProjectRootComponentFinder.locateParent(getComponent());
            windowCloser.run();
            // No dialog is shown when the template was already on the path; a failed check counts
            // as already on the path.
            if (wasAlreadyInPath) {
                return;
            }
            new InformationDialog(NOT_ON_PATH_DIALOG_TITLE,
                    SlProjectResources.getString("interface.project.createTemplate.notOnPathError.description",
                            templateAbsolutePath),
                    parent).setVisible(true);
        });
    }

    private static boolean addTemplateToTemporaryPathAndReturnWhetherItWasOnPathBefore(final String path) {
        // Any exception, including a failed cast of MATLAB's result, is logged and treated as
        // true, which suppresses the not-on-path dialog.
        final FutureFevalResult future = MvmContext.get().feval("sltemplate.internal.Registrar.addTemplate", path);
        try {
            return (Boolean) MatlabUtils.getMVMResult(future);
        } catch (final Exception e) {
            ProjectExceptionHandler.logException(e);
            return true;
        }
    }

    private static boolean isInBuiltinGroup(final String path) {
        // A failed check is logged and treated as not built in, so template creation continues.
        final FutureFevalResult future = MvmContext.get().feval("sltemplate.internal.utils.isInBuiltinGroup", path);
        try {
            return (Boolean) MatlabUtils.getMVMResult(future);
        } catch (final Exception e) {
            ProjectExceptionHandler.logException(e);
            return false;
        }
    }

    /**
     * The title is read from the resources once, when the class loads.
     */
    public static final String NOT_ON_PATH_DIALOG_TITLE = SlProjectResources.getString("interface.project.createTemplate.notOnPathError.title");

}

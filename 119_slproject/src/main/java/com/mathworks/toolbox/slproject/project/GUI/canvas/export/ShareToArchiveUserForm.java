/*
 * Builds the form that saves the project as an archive file, combining an export-profile panel and
 * save/cancel buttons into one panel through a component handler. Pressing save clears the label,
 * disables every component and asks for a file, filtered to the registered archive formats. If a
 * file is chosen, createArchive runs on the project executor, off the event thread. It checks the
 * file's archive factory, builds the export with a loaded-project check and a required-files
 * check, writes the archive and then posts the close of the form. Re-enabling the components is
 * posted back to the event thread on every outcome.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.archiving.AbortProjectExportException;
import com.mathworks.toolbox.slproject.project.archiving.Archiver;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiver;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiverFactory;
import com.mathworks.toolbox.slproject.project.archiving.ProjectExport;
import com.mathworks.toolbox.slproject.project.archiving.utils.ProjectArchiverFactoryUtils;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.util.file.ArchiveExtensionFilter;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class ShareToArchiveUserForm implements ShareExtension.Titled, ShareExtension.Named, ShareExtension.Form
{
    /**
     * One progress definition is shared by all instances. A task is opened from it for each
     * archive run.
     */
    private static final ProgressTaskDefinition TASK_DEFINITION =
            new DefinitionBuilder(SlProjectResources.getString("interface.project.exportProject.progress")).create();
    private static final String DESCRIPTION =
            SlProjectResources.getString("interface.project.exportProject.description");
    /**
     * Built once when the class initialises, so the filter list matches the factories available at
     * that moment.
     */
    private static final List<FileExtensionFilter> FILE_FILTERS = constructFilters();

    private final JComponent                   fRoot;
    private final ShareProjectComponentHandler fHandler;
    private final ExportProfileComponent       fExportProfile;
    private final BusySaveCancelButtons        fButtons;
    private final WindowCloser fWindowCloser;

    /**
     * Must run on the event thread. The profile panel is appended before the buttons, and the root
     * panel is built only after both are appended and the actions are wired.
     */
    @ThreadCheck(access = OnlyEDT.class)
    ShareToArchiveUserForm(final ProjectManagementSet projectSet, final ShareExtension.FormManager formManager)
    {
        fWindowCloser = new WindowCloser(formManager);
        fHandler       = new ShareProjectComponentHandler();
        fExportProfile = new ExportProfileComponent(projectSet, formManager, this);
        fHandler.appendComponent(fExportProfile);
        fButtons = new BusySaveCancelButtons(SlProjectResources.getString("ui.button.saveAs"));
        fHandler.appendComponent(fButtons);
        final ActionListener buttonActions = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Disabling everything before the file dialog opens keeps a second click from
                // starting a second export while one is pending.
                fButtons.setLabelText("");
                fHandler.setAllEnabled(false);
                final File file =
                        BusySaveCancelButtons.validatedFileSelection(FILE_FILTERS,
                                               getDefaultFile(projectSet),
                                               ProjectRootComponentFinder.locateParent(getComponent()));
                // A null file means there is no usable selection, so nothing is exported and the
                // components are re-enabled right away.
                if(file == null)
                {
                    fHandler.setAllEnabled(true);
                    return;
                }
                // The archive work is handed off the event thread, because createArchive is
                // declared NotEDT and may show blocking dialogs through its validators.
                ProjectExecutor.getInstance().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        createArchive(file, projectSet, formManager);
                    }
                });
            }
        };
        // The same WindowCloser is given to the buttons and later posted after a successful
        // archive, so both paths close the form the same way.
        fButtons.setActions(buttonActions, fWindowCloser);
        fRoot = fHandler.constructPanel(DESCRIPTION);
    }

    @Override
    public String getName()
    {
        // A fixed identifier, independent of the localized title returned by getTitle.
        return "ShareToArchive";
    }

    @Override
    public String getTitle()
    {
        return SlProjectResources.getString("interface.project.exportProject.title");
    }

    /**
     * The form manager arrives here as the ViewContext that reports project errors.
     */
    @ThreadCheck(access = NotEDT.class)
    private void createArchive(File file, ProjectManagementSet set, ViewContext context)
    {
        try
        {
            // Try-with-resources ends the progress task on every path, including an abort from a
            // validator.
            try(MutableProgressTask task = set.getProgressController().startTask(TASK_DEFINITION))
            {
                // The archive format is resolved from the chosen file before any export is built,
                // so a rejected file fails before any export work starts.
                ProjectArchiverFactory factory = ProjectArchiverFactoryUtils.getFactoryAndValidate(file);
                ProjectExport export = fExportProfile.createProjectExport();
                export.addHierarchyValidator(new SuccessfullyLoadedProjectValidator(this));
                // One RequiredFilesValidator instance is both registered on the export and later
                // asked for its dependencies, so both uses share its state.
                RequiredFilesValidator exportValidator = new RequiredFilesValidator(set, this);
                export.addExportValidator(exportValidator);
                ProjectArchiver archiver = export.getProjectArchiver(set.getProjectManager());
                archiver.addDependencies(exportValidator.getDependencies());
                Archiver archive = factory.createArchiver(archiver);
                // This method runs off the event thread, so the label change is posted to it.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fButtons.setLabelText(SlProjectResources.getString("interface.project.exportProject.busy.create"));
                    }
                });
                archive.archive(file);
                // Reached only if archive returns normally, so the form closes only after success.
                SwingUtilities.invokeLater(fWindowCloser);
            }
        }
        catch(AbortProjectExportException e)
        {
            // An abort comes from a validator stopping the export, such as the user answering No
            // to the loaded-project warning. No error is reported, and the finally block still
            // re-enables the form.
            return;
        }
        catch(ProjectException e)
        {
            // Other project errors are reported through the context, and the form stays open so
            // the user can retry.
            context.handle(e);
        }
        finally
        {
            // Re-enabling is queued after any close posted above, so it runs last on the event
            // thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    fHandler.setAllEnabled(true);
                }
            });
        }
    }

    private static List<FileExtensionFilter> constructFilters()
    {
        List<FileExtensionFilter> result = new ArrayList<>();
        // One filter per factory, kept in the factories' priority order.
        for(ProjectArchiverFactory factory : ProjectArchiverFactoryUtils.getFactoriesSortedByPriority())
            result.add(new ArchiveExtensionFilter(factory.getDescription(), factory.getExtension()));
        return result;
    }

    /**
     * Uses the project name as the base, or a localized default name when the name is empty. The
     * file goes in MATLAB's current directory, with a dot plus the default factory's extension as
     * the suffix. Returns null when there is no current directory.
     */
    private static File getDefaultFile(ProjectManagementSet set)
    {
        String result = ShareProjectComponentHandler.getProjectName(set);
        if(result.isEmpty())
            result = SlProjectResources.getString("interface.project.exportProject.defaultFileName");
        File directory = MatlabPath.getCurrentDirectory();
        return (directory == null) ? null :
                FileUtils.getNextNamedFile(directory, result, "."+ProjectArchiverFactoryUtils.getDefaultFactory().getExtension(), false, "", new FileFilter[0]);
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }

    @Override
    public void dispose()
    {
        // Disposal is passed on to every component appended to the handler.
        fHandler.disposeAll();
    }
}

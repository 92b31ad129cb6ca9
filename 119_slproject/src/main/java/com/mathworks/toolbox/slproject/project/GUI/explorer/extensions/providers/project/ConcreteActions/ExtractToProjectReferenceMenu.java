/*
 * Menu provider that lets the user pull one project folder out into a new project reference
 * through an overlay window in the project UI. isApplicable restricts it to folders in this
 * project that are not in a referenced project, and the enabled condition requires a single
 * selection. The created action defers to the Swing event thread, where extract builds a
 * ProjectReferenceExtractorUI and shows it in the project UI's overlay panel. A ProjectException
 * raised while opening the window goes to the view context, which also serves as the exception
 * handler.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.extract.ProjectReferenceExtractorUI;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Provides a menu item to extract a selected folder from a project into a new project reference.
 */
public class ExtractToProjectReferenceMenu extends FileMenuActionProvider
{
    public static final String RESOURCE_ID = "explorer.menu.extractToReference";
    /**
     * The view context given to the constructor, kept as an ExceptionHandler so the deferred
     * Runnable can report failures after run has returned.
     */
    private final ExceptionHandler fExceptionHandler;

    public ExtractToProjectReferenceMenu(ProjectManagementSet projectManagementSet,
                                         ViewContext viewContext)
    {
        super(RESOURCE_ID, projectManagementSet, viewContext);
        fExceptionHandler = viewContext;
    }

    @Override
    public boolean isApplicable(FileSystemEntry treeNode)
    {
        // Null entries are rejected first, so the remaining checks never see null.
        return treeNode != null
                && treeNode.isFolder() &&
               !isFileInReferencedProject(treeNode) &&
               isFileInProject(treeNode);
    }

    @Override
    protected Predicate<ActionInput> createEnabledCondition()
    {
        // Item is only enabled if exactly one item is selected.
        return new Predicate<ActionInput>()
        {
            @Override
            public boolean accept(ActionInput actionInput)
            {
                List<FileSystemEntry> selectedFiles = actionInput.getSelection();
                return (selectedFiles != null) && (selectedFiles.size() == 1);
            }
        };
    }

    @Override
    protected FileMenuAction createAction()
    {
        return new FileMenuAction()
        {
            @Override
            public void run(Collection<File> selectedFiles) throws Exception
            {
                // We need to capture the folder for the new Runnable
                final File folderToExtract = selectedFiles.iterator().next();

                // The window is built later on the event thread, so a ProjectException there
                // cannot reach run's caller and is passed to fExceptionHandler instead.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            extract(folderToExtract);
                        }
                        catch (ProjectException e)
                        {
                            fExceptionHandler.handle(e);
                        }
                    }
                });
            }

            @Override
            public boolean accept(FileSystemEntry fileSystemEntry)
            {
                // The action itself accepts any entry; filtering is left to isApplicable and the
                // enabled condition.
                return true;
            }
        };
    }

    /**
     * Looks up the project UI for this management set, then opens a titled overlay window holding
     * the extractor UI. The close callback closes that same overlay panel, so the extractor can
     * dismiss its own window.
     */
    private void extract(File relativeFolder) throws ProjectException
    {
        String windowTitle = SlProjectResources.getString("referenceExtractor.ui.title");
        final ProjectUI projectUI = ProjectUI.findProjectUI(fProjectManagementSet);

        Runnable onCloseAction = new Runnable()
        {
            public void run()
            {
                projectUI.getOverlayPanel().close();
            }
        };

        ProjectReferenceExtractorUI extractorUI = new ProjectReferenceExtractorUI(fProjectManagementSet,
                                                                                 relativeFolder,
                                                                                 onCloseAction);
        projectUI.getOverlayPanel()
                 .newWindow(getClass())
                 .setTitle(windowTitle)
                 .setContent(extractorUI)
                 .show();
    }
}

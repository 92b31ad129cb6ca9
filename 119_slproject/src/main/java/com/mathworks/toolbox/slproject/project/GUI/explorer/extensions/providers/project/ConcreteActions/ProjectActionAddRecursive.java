/*
 * Menu action that adds to the project the files ProjectFolderUtils.listUnmanagedFilesRecursively
 * finds under the selected folders. The context-menu visibility check shows the item when at least
 * one selected entry is a folder outside the project. isApplicable only excludes metadata and
 * referenced-project entries. run expands the selection first, then shows the add-to-project
 * refactoring dialog, and the expanded list is both the one shown and the one added.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.RefactoringBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RootRefactoring;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.managers.ProgressDispatchingProjectManager;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFolderUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Menu item to recursively added selected folder to a project.
 */
public class ProjectActionAddRecursive extends AbstractProjectFileSystemEntryMenuItem implements FileMenuAction
{
    public static final String RESOURCE_ID = "explorer.menu.addToProjectRecursive";

    /**
     * Needed by RefactoringBuilder, which takes the whole management set rather than just the
     * manager.
     */
    private final ProjectManagementSet fProjectSet;

    public ProjectActionAddRecursive(ProjectManagementSet	projectSet,
                                     ViewContext			viewContext)
    {
        super(RESOURCE_ID, projectSet.getProjectManager(), viewContext);
        fProjectSet = projectSet;
    }

    @Override
    public boolean isApplicable(FileSystemEntry fileSystemEntry)
    {
        // Entries already in the project or outside the project root are not excluded here; the
        // folder check lives in the visibility condition.
        return fileSystemEntry != null && !isFileProjectMetadata(fileSystemEntry) && !isFileInReferencedProject(fileSystemEntry);
    }

    @Override
    public Predicate<ActionInput> createVisibleOnContextMenuCondition()
    {
        return new Predicate<ActionInput>( )
        {
            @Override
            public boolean accept(ActionInput actionInput)
            {
                // Stops at the first folder not yet in the project. An empty selection, a
                // selection of only files, or one of only managed folders hides the item.
                List<FileSystemEntry> selectedFiles = actionInput.getSelection();
                for (FileSystemEntry fileSystemEntry : selectedFiles)
                {
                    if (fileSystemEntry.isFolder() && !isFileInProject(fileSystemEntry))
                    {
                        return true;
                    }
                }

                return false;
            }
        };
    }

    @Override
    public void run(Collection<File> files) throws ProjectException
    {
        // The expansion is done once, before the dialog, so the collection the user sees and the
        // collection added are the same.
        final Collection<File> filesToAdd = ProjectFolderUtils.listUnmanagedFilesRecursively(fProjectManager, files);

        RootRefactoring.Action action =
                new RootRefactoring.Action()
                {
                    @Override
                    public void run(boolean refractorNow) throws ProjectException
                    {
                        // A true refractorNow adds with a progress request marked as ignored;
                        // false uses the plain add.
                        if (refractorNow)
                        {
                            fProjectManager.add(filesToAdd, ProgressDispatchingProjectManager.requestProgressIsIgnored());
                        }
                        else
                        {
                            fProjectManager.add(filesToAdd);
                        }
                    }
                };

        new RefactoringBuilder(fProjectSet, action)
                .setTitle(getTitle())
                .setRefactor(SlProjectResources.getString("refactor.addToProject.refactor"))
                .setIgnore(SlProjectResources.getString("refactor.addToProject.ignore"))
                .displayAddToProject(filesToAdd, fViewContext.getComponent());
    }
}

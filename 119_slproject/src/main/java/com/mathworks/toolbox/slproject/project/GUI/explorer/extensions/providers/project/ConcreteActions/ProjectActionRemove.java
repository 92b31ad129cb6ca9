/*
 * Menu action that removes selected files from the project after a remove-from-project refactoring
 * dialog. It is applicable to entries in this project that are not in a referenced project. run
 * gives RefactoringBuilder an action that calls the manager's remove with the files. The static
 * remove helper runs the same flow on the project executor, using the project canvas component as
 * both the view and the error handler.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.RefactoringBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RootRefactoring;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

/**
 * Menu item to remove selected files from a project.
 */
public class ProjectActionRemove extends AbstractProjectFileSystemEntryMenuItem implements FileMenuAction
{
    public static final String RESOURCE_ID = "explorer.menu.removeFromProject";
    
    /**
     * Kept for RefactoringBuilder, which needs the whole management set.
     */
    private final ProjectManagementSet fProjectSet;
    
    public ProjectActionRemove(
            final ProjectManagementSet projectSet,
            final ViewContext viewContext)
    {
        super(RESOURCE_ID, projectSet.getProjectManager(), viewContext);
        fProjectSet = projectSet;
    }

	@Override
    public boolean isApplicable(FileSystemEntry fileSystemEntry)
    {
        return(
                !isFileInReferencedProject(fileSystemEntry)
                && isFileInProject(fileSystemEntry));
    }

	@Override
	public void run(final Collection<File> files) throws ProjectException
	{
		RootRefactoring.Action action =
				new RootRefactoring.Action()
				{
					@Override
					public void run(final boolean refractorNow) throws ProjectException
					{
						// The refractorNow flag is not read, so the removal is the same whatever
						// value the dialog passes.
						fProjectManager.remove(files);
					}					
				};
		
		// Only an ignore text is set here, with no refactor text, unlike the add actions.
		new RefactoringBuilder(fProjectSet, action)
			.setTitle(getTitle())
			.setIgnore(SlProjectResources.getString("refactor.removeFromProject.ignore"))
			.displayRemoveFromProject(files, fViewContext.getComponent());
	}
	
    public static void remove( final ProjectManagementSet	projectSet,
                               final Collection<File>		files)
    {
    	ProjectExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The canvas controller for this project is found by the absolute path of the
                // project root.
                final File projectPath = projectSet.getProjectManager().getProjectRoot();
                ProjectCanvasController projectCanvasController = ProjectCanvasFactorySingleton.getInstance().provideFor(projectPath.getAbsolutePath());
                ViewContext lazyWrapper = new DeferredComponentExceptionHandler(projectCanvasController.getComponent());
                try
                {
                    new ProjectActionRemove(projectSet, lazyWrapper).run(files);
                }
                catch (Exception e)
                {
                    // This runs on the executor thread with no caller to catch errors, so every
                    // exception from run is handed to the wrapper's handle.
                    lazyWrapper.handle(e);
                }
            }
        });
    }
}

/*
 * Menu action that adds files to the project after the user passes through an add-to-project
 * refactoring dialog. isApplicable admits only entries under the project root that are not yet in
 * the project, are not project metadata and are not in a referenced project. run wraps the actual
 * add in a RootRefactoring.Action, and RefactoringBuilder shows the dialog. The static add helper
 * runs the same flow on the project executor, with a view context built from the project canvas
 * component.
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
import com.mathworks.toolbox.slproject.project.managers.ProgressDispatchingProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

/**
 * Menu item to add a selected file to a project.
 */
public class ProjectActionAdd extends AbstractProjectFileSystemEntryMenuItem implements FileMenuAction
{
    public static final String RESOURCE_ID = "explorer.menu.addToProject";

    /**
     * Kept alongside the superclass's manager because RefactoringBuilder takes the whole
     * management set.
     */
    private final ProjectManagementSet fProjectSet;

    public ProjectActionAdd(ProjectManagementSet	projectSet,
                            ViewContext				viewContext)
    {
        super(RESOURCE_ID, projectSet.getProjectManager(), viewContext);
        fProjectSet = projectSet;
    }

    @Override
    public boolean isApplicable(FileSystemEntry fileSystemEntry)
    {
    	if(fileSystemEntry != null)
    	{
            return !isFileInReferencedProject(fileSystemEntry)
                      && !isFileInProject(fileSystemEntry)
                      && !isFileProjectMetadata(fileSystemEntry)
                      && fProjectManager.isFileContainedWithinProjectRoot(fileSystemEntry.getLocation().toFile());
    	}
    	
    	return false;
    }

    @Override
	public void run(final Collection<File> files) throws ProjectException
	{
    	RootRefactoring.Action action =
    			new RootRefactoring.Action()
				{
					@Override
					public void run(boolean refractorNow) throws ProjectException
					{
						// When refractorNow is true, the add passes a progress request marked as
						// ignored; otherwise the plain add overload is used.
						if (refractorNow)
						{
							fProjectManager.add(files, ProgressDispatchingProjectManager.requestProgressIsIgnored());
						}
						else
						{
							fProjectManager.add(files);
						}
					}
				};
		
		// Builds the dialog with this item's title and the refactor and ignore texts from
		// resources. The builder is given the action above to perform the add, the files, and the
		// view component.
		new RefactoringBuilder(fProjectSet, action)
			.setTitle(getTitle())
			.setRefactor(SlProjectResources.getString("refactor.addToProject.refactor"))
			.setIgnore(SlProjectResources.getString("refactor.addToProject.ignore"))
			.displayAddToProject(files, fViewContext.getComponent());
	}
    
    public static void add( final ProjectManagementSet	projectSet,
                            final Collection<File>		files)
    {
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                final File projectPath = projectSet.getProjectManager().getProjectRoot();
                ProjectCanvasController projectCanvasController = ProjectCanvasFactorySingleton.getInstance().provideFor(projectPath.getAbsolutePath());
                // The canvas controller is looked up by the project root's absolute path. Its
                // component is wrapped to act as both the view context and the error handler for
                // this run.
                ViewContext lazyWrapper = new DeferredComponentExceptionHandler(projectCanvasController.getComponent());
                try
                {
                    new ProjectActionAdd(projectSet, lazyWrapper).run(files);
                }
                catch (Exception e)
                {
                    // This body runs on the executor thread, so any exception from run, including
                    // a ProjectException, is reported through the wrapper rather than thrown.
                    lazyWrapper.handle(e);
                }
            }
        });
    }
}

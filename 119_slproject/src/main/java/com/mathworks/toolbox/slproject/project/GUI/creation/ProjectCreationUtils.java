/*
 * Creates a new project either from a name, folder and template or from an already configured
 * ProjectCreator. A new or empty folder gets the project created at once, registered in the shared
 * project store and shown with a blank welcome page on a canvas. A non-empty folder that is the
 * creator's only extracted root goes to a file-system analysis flow instead. Canvas controllers
 * and error view contexts are built on the EDT, while creation runs on the calling thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.creation;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCreationCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.CreateProjectFromFileSystemAnalysis;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.ShowWelcomeToolAction;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.FileSystemAnalyzerBuilder;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.FileListingStrategy;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.PathFolderListingStrategy;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.ProjectAwareFilteredFileCollectionDecorator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.collections15.CollectionUtils;

public class ProjectCreationUtils
{
	/**
	 * Validation comes first, so an invalid name, folder or template throws before any canvas
	 * exists. The canvas gets a fresh UUID as its identifier, and later errors are shown against
	 * its component.
	 */
	public static void createProject(String name, File directory, File templateRoot) throws ProjectException
	{
		final ProjectCreator creator = ProjectCreator.createWithGlobalCMProvider().setProjectName(name)
			                                          .setProjectDirectory(directory)
                                                    .setTemplate(templateRoot);
		creator.validate();
		final ProjectCanvasController projectCanvasController = ProjectThreadUtils.callOnEDT(
			new Callable<ProjectCanvasController>()
			{
				@Override
				public ProjectCanvasController call()
				{
					return ProjectCanvasFactorySingleton.getInstance().provideFor(UUIDGenerator.generateUUID());
				}
			}
		);
		ProjectCreationUtils.createProject(creator, projectCanvasController, ProjectThreadUtils.callOnEDT(
			new Callable<ViewContext>()
			{
				@Override
				public ViewContext call()
				{
				    return new DeferredComponentExceptionHandler(projectCanvasController.getComponent());
				}
			}));
	}
	
	/**
	 * Returns false without creating anything when the user declines making a missing folder, when
	 * the folder cannot be made, or when validation or creation throws; exceptions are shown
	 * through a handler tied to the toolstrip button.
	 */
	@ThreadCheck(access = NotEDT.class)
	static boolean projectCreationWasAttempted(ProjectCreator creator, ProjectCanvasController projectCanvasController, JComponent toolstripButton)
	{
		ViewContext sourceModel = new DeferredComponentExceptionHandler(toolstripButton);
		if (!ProjectFolderCreationDialog.askToCreateProjectFolder(creator.getProjectDirectory(), sourceModel))
		{
            return false;
		}
        try
        {
            creator.validate();
		    return createProject(creator, projectCanvasController, sourceModel);
        }
        catch (ProjectException e)
        {
            sourceModel.handle(e);
            return false;
        }
	}
	
	private static boolean createProject(ProjectCreator creator, ProjectCanvasController projectCanvasController, ViewContext projectViewContext) throws ProjectException
	{
		final File projectDirectory = creator.getProjectDirectory();
		// The from-file flow is chosen only when both conditions hold: the folder already has
		// content, and the creator's extracted roots equal exactly the one-element set holding
		// that folder, compared with isEqualCollection. An empty folder, or roots that contain any
		// other entry, falls through to the blank-project flow.
		final boolean nonEmptyDirectory = FileUtil.isNonEmptyDirectory(projectDirectory) && CollectionUtils.isEqualCollection(creator.getExtractedProjectRoots(), Collections.singleton(projectDirectory));
		if (nonEmptyDirectory)
		{
			return createProjectWithFromFileWelcomePage(creator);
		}
		return createAndShowWithEmptyWelcomePage(creator, projectCanvasController, projectViewContext);
	}
	
	private static boolean createProjectWithFromFileWelcomePage(final ProjectCreator creator)
	{
		// The CM adapter is detected first because both listing strategies below are built from
		// it.
		creator.detectCMAdapter();
		final InternalCMAdapter cmAdapter = creator.getCMAdapter();
		FileSystemAnalyzerBuilder builder = new FileSystemAnalyzerBuilder().addFileVisitor(new ProjectAwareFilteredFileCollectionDecorator(new FileListingStrategy(cmAdapter, creator.getProjectDirectory()).create()));
		
		try
		{
			// A failure listing path folders is only logged, and the whole from-file flow is
			// abandoned with false rather than run with a partial file list.
			builder = builder.addFileVisitor(new PathFolderListingStrategy(cmAdapter).create());
		}
		catch (ProjectException e)
		{
			ProjectExceptionHandler.logException(e);
			return false;
		}
		
		CreateProjectFromFileSystemAnalysis.create(creator, builder);
		return true;
	}
	
	private static boolean createAndShowWithEmptyWelcomePage(final ProjectCreator projectCreator, final ProjectCanvasController projectCanvasController, ViewContext viewContext)
	{
		try
		{
			// Queued rather than run here, so the canvas shows the creation placeholder,
			// identified by the folder's absolute path, while the project is created on this
			// thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					projectCanvasController.setID(projectCreator.getProjectDirectory().getAbsolutePath());
					projectCanvasController.setChild(new ProjectCreationCanvasChild());
				}
			});
			final File projectRoot = projectCreator.create().getProjectRoot();
			// The created root is registered as a top-level project, and the returned project
			// supplies the control set for the welcome page.
			final LoadedProject newProject = SingletonProjectStore.getInstance().addTopLevelProject(projectRoot);
			ProjectThreadUtils.callOnEDT(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
			ShowWelcomeToolAction.showBlankProjectWelcome(newProject.getProjectControlSet());
		}
		catch (ProjectException e)
		{
			// A ProjectException from creating, registering or showing the project removes the
			// placeholder child on the EDT and reports the error through the supplied view
			// context.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					projectCanvasController.removeCurrentChild();
				}
			});
			viewContext.handle(e);
			return false;
		}
		return true;
	}
}

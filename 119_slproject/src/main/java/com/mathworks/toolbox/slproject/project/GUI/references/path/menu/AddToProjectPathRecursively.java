package com.mathworks.toolbox.slproject.project.GUI.references.path.menu;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.list.IdentifiablePathReferenceManager;
import com.mathworks.toolbox.slproject.project.GUI.references.list.menu.AddFolderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.path.ProjectPathAdder;
import com.mathworks.toolbox.slproject.project.path.exception.PathNotInProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.swing.Icon;

/**
 * This adds the selected directory and its subfolders to the project path,
 * skipping folders that are already on the path.
 */
public class AddToProjectPathRecursively extends AddFolderMenuItem<FolderReference, IdentifiablePathReferenceManager>
{
	private ProjectManager fProjectManager;

	public final static String
			ID =
			"view.pathwidget.addRecursive";

	public final static String
			NAME =
			SlProjectResources.getString("view.pathwidget.addRecursive");

	/**
	 * This creates a new AddToProjectPathRecursively action.
	 * @param pm the project that references are added to.
	 * @param errorHandler an error handler for any errors that occur.
	 */
	public AddToProjectPathRecursively(final ProjectManager pm,
	                                   final ViewContext errorHandler)
	{
		super(pm.getProjectPathManager(), errorHandler);

		fProjectManager = pm;
	}

	@Override
	public Class<IdentifiablePathReferenceManager> getValueType()
	{
		return IdentifiablePathReferenceManager.class;
	}

	/**
	 * This gets the name of the way this gui element should be be displayed.
	 * @return the name of this action
	 */
	@Override
	public String getName()
	{
		return NAME;
	}

	/**
	 * This retrieves the id of the action represented by the node.
	 * @return an id for the action.
	 */
	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	protected void addReference(
			final FolderReferenceManager<FolderReference> frm,
			final File folder)
			throws ProjectException
	{
		// The check runs on the calling thread before the task is submitted, so a folder outside
		// the project fails here rather than in the background.
		PathNotInProjectException.assertLocationInProject(folder, fProjectManager.getProjectRoot());

		// The task adds through fProjectManager and does not use frm.
		final Callable<Void> addToPathCallable = new Callable<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				// A new adder is created for each run, so no adder state carries over between
				// invocations.
				final ProjectPathAdder adder = new ProjectPathAdder(fProjectManager);
				adder.recursivelyAddToPathIfNotOnThePath(Collections.singleton(folder));

				return null;
			}
		};

		// addReference returns as soon as the task is queued, before any folder is added. Nothing
		// here waits on the task or reads its result.
		ProjectExecutor.getInstance().submit(addToPathCallable);
	}

	@Override
	public Icon getIcon()
	{
		return null;
	}
}

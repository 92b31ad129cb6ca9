package com.mathworks.toolbox.slproject.project.GUI.references.path.menu;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.list.IdentifiablePathReferenceManager;
import com.mathworks.toolbox.slproject.project.GUI.references.list.menu.AddFolderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.path.exception.PathNotInProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collections;

import javax.swing.Icon;

/**
 * This action adds a new folder reference, referring to the selected directory,
 * to the given reference manager.
 * <p>
 * The new reference is relative to the project root.
 */
public class AddToProjectPath
	extends AddFolderMenuItem<FolderReference,IdentifiablePathReferenceManager>
{
	/**
	 * The project root is used both for the in-project check and as the base of the relative
	 * reference.
	 */
	private final File fProjectRoot;
	
	/**
	 * The ID literal is also the resource key used for NAME.
	 */
	public final static String
		ID =
			"view.pathwidget.add";
	
	public final static String
		NAME =
			SlProjectResources.getString("view.pathwidget.add");
	
	/**
	 * This creates a new AddToProjectPath action.
	 * 
	 * @param pm the project that references are added to.
	 * @param errorHandler an error handler for any errors that occur.
	 */
	public AddToProjectPath(final ProjectManager pm,
							final ViewContext errorHandler)
	{
		// The base class is given the project's path manager.
		super(pm.getProjectPathManager(), errorHandler);
		
		fProjectRoot = pm.getProjectRoot();
	}
	
	@Override
	public Class<IdentifiablePathReferenceManager>
		getValueType()
	{
		return IdentifiablePathReferenceManager.class;
	}
	
	/**
	 * This gets the name of the way this gui element should be be displayed.
	 * 
	 * @return the name of this action
	 */
	@Override
	public String getName()
	{
		return NAME;
	}

	/**
	 * This retrieves the id of the action represented by the node.
	 * 
	 * @return an id for the action.
	 */
	@Override
	public String getID()
	{
		return ID;
	}
	
	/**
	 * Create a new reference for the given location and add it to the given
	 * reference manager.
	 * 
	 * @param frm the FolderReferenceManager the new reference is added to.
	 * @param location the directory to which the new reference should refer.
	 * @throws ProjectException
	 */
	@Override
	protected void addReference(final FolderReferenceManager<FolderReference> frm,
	                            final File location)
		throws ProjectException
	{
		// Only locations inside the project root are allowed
		PathNotInProjectException.assertLocationInProject(location,
			fProjectRoot);
		
		// This runs only after the location check passes, so an outside location throws
		// PathNotInProjectException unwrapped. Any failure while creating or adding the reference
		// is wrapped in CoreProjectException.
		try
		{
			// Each call adds exactly one reference, and it is relative to fProjectRoot rather than
			// absolute.
			frm.addReferences(Collections.singleton
				(new RelativeFolderReferenceFactory()
					.createFor(location, fProjectRoot)));
		}
		catch (final Exception cause)
		{
			throw new CoreProjectException(cause);
		}
	}
	
	@Override
	public Icon getIcon()
	{
		// This item has no icon.
		return null;
	}
}

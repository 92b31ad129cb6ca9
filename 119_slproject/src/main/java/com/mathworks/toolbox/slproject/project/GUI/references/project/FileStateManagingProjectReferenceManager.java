/*
 * Decorates the project's own reference manager so that adding project references first takes the
 * referenced folders out of this project. addReferences maps references to directory locations and
 * picks those that isFileInProject reports as inside this project. When any are found, it rejects
 * the project root, loads each one as a project, removes all referenced directories from this
 * project's metadata only and drops their path entries. Only then are the references passed to the
 * wrapped manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.exception.SelfReferenceProhibitedException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.CMAwareProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceMapGenerator;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManagerDecorator;

import java.io.File;
import java.util.Collection;

/**
 * Before adding project references, removes the referenced folders from this project's
 * metadata (by {@link CMAwareProjectManager}) and from its path.
 */
public class FileStateManagingProjectReferenceManager
	extends ProjectReferenceManagerDecorator
{
	
	private final ProjectManager fProjectManager;
	
	public FileStateManagingProjectReferenceManager(final ProjectManager pm)
	{
		super(pm.getProjectReferenceManager());
		
		fProjectManager =
			pm;
	}
	
	@Override
	public void addReferences(final Collection<ProjectReference> references)
		throws ProjectException
	{
		final Collection<File> folders =
			ListTransformer.transform(references,
				new SafeTransformer<ProjectReference,File>()
				{
					@Override
					public File transform(final ProjectReference reference)
					{
						final File location =
							reference.getLocation();
						
						// References whose location is not a directory map to null here.
						return location.isDirectory() ? location : null;
					}
				}
			);
		
		final Collection<File> extantProjects =
			ListTransformer.transform(folders,
				new SafeTransformer<File,File>()
				{
					@Override
					public File transform(final File folder)
					{
						try
						{
							// A failed membership check is logged and treated as not in the
							// project, so one bad lookup does not stop the add.
							return fProjectManager.isFileInProject(folder) ? folder : null;
						}
						
						catch (final ProjectException exception)
						{
							ProjectExceptionHandler.logException(exception);
							return null;
						}
					}
				}
			);
		
		if (!extantProjects.isEmpty())
		{
			// Referencing the project itself throws before any project is loaded or anything is
			// removed, and then no reference is added.
			if (extantProjects.contains(fProjectManager.getProjectRoot()))
				throw new SelfReferenceProhibitedException();
			
			for (final File projectFolder : extantProjects)
				ProjectManagerBase.loadProject(projectFolder);
			
			// Remove the referenced folders from this project, touching only the metadata.
			fProjectManager.remove(folders, CMAwareProjectManager.requestOnlyMetadataRemoved());
			
			final FolderReferenceManager<FolderReference> pathManager =
				fProjectManager.getProjectPathManager();
			
			// Path entries are looked up for every referenced directory, matching the metadata
			// removal above, not only for those found inside the project.
			pathManager.removeReferences(
				new FolderReferenceMapGenerator<FolderReference>(pathManager)
					.lookup(folders)
			);
		}
		
		super.addReferences(references);
	}
}

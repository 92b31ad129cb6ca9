/*
 * Wraps another project manager and adds handling for the project launcher file and the
 * UUID-specifier files. All UUID reads, writes and file lookups go to one ProjectUUIDManager,
 * created from the wrapped project's root when this object is built. The list of metadata files
 * and the listener subscriptions are widened to cover that manager. After the wrapped manager
 * creates or renames the project, this class checks the launcher file and then ensures that a UUID
 * exists.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;
import com.mathworks.toolbox.slproject.project.metadata.ProjectUUIDManager;
import com.mathworks.toolbox.slproject.project.metadata.info.GenericFileDescriber;
import com.mathworks.toolbox.slproject.project.metadata.info.ProjectFileDescriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This manager's responsibility is to manage the auxiliary files of the project: the project
 * launcher file and the files that specify the project UUID.
 */
public class AuxiliaryFilesManagingProjectManager extends ProjectManagerDecorator
{
	private final ProjectUUIDManager fProjectUUIDManager;

	public AuxiliaryFilesManagingProjectManager(ProjectManager projectManager)
	{
		super(projectManager);
		// The root is read only once, so the UUID manager keeps working against the root the
		// wrapped project had at construction.
		fProjectUUIDManager = new ProjectUUIDManager(projectManager.getProjectRoot());
	}

	@Override
	public String getUUID()
	{
		return fProjectUUIDManager.getUUID();
	}

	/**
	 * Assigns the given UUID to the project.
	 *
	 * @param uuid the unique identifier to be assigned to the project
	 */
	void assignUUID(final String uuid)
	{
		// Package-private; BackupAndRestoreUUIDManager uses it to put a UUID back from metadata.
		fProjectUUIDManager.assignUUID(uuid);
	}

	@Override
	public Collection<File> getAllMetadataFiles() throws ProjectException
	{
		// Copied into a new list, so adding the UUID files leaves the wrapped manager's collection
		// unchanged.
		final Collection<File> files = new ArrayList<File>(super.getAllMetadataFiles());
		final Collection<File> uuidSpecifierFiles = fProjectUUIDManager.getUUIDSpecifierFiles();
		for (final File f : uuidSpecifierFiles)
		{
			// Skips duplicates. For example, base files [a, b] and specifier files [b, c] give [a,
			// b, c].
			if (!files.contains(f))
			{
				files.add(f);
			}
		}
		return files;
	}

	@Override
	public void subscribe(final FileChangeRequestListener listener)
	{
		super.subscribe(listener);
		// Registered with both, so change requests for UUID files reach the listener too;
		// unSubscribe undoes both in the same way.
		fProjectUUIDManager.register(listener);
	}

	@Override
	public void unSubscribe(final FileChangeRequestListener listener)
	{
		super.unSubscribe(listener);
		fProjectUUIDManager.unRegister(listener);
	}

	@Override
	public void setName(String newName) throws ProjectException
	{
		super.setName(newName);
		// Runs after super.setName because the launcher file is checked using getName(), which
		// must already return the new name.
		ensureProjectBookmarkFileExists();
		fProjectUUIDManager.ensureThatProjectHasUUID();
	}

	@Override
	public void create(String projectName) throws ProjectException
	{
		super.create(projectName);
		ensureProjectBookmarkFileExists();
		fProjectUUIDManager.ensureThatProjectHasUUID();
	}

	/**
	 * Ensures that the project launcher file exists.
	 */
	@Override
	public void ensureProjectBookmarkFileExists()
	{
		ProjectLauncherFile.checkLauncherFile(getProjectRoot(), getName());
	}

	@Override
	public GenericFileDescriber getFileDescriber()
	{
		// Wraps the inherited describer so it can also describe files by using the UUID manager.
		return new ProjectFileDescriber(super.getFileDescriber(), fProjectUUIDManager);
	}
}

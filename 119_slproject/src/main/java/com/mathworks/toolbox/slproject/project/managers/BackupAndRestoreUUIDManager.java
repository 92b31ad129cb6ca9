package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

public class BackupAndRestoreUUIDManager extends ProjectManagerDecorator
{

	/***
	 * Loads the project located at the given location into a {@link BackupAndRestoreUUIDManager}
	 *
	 * @param projectRoot project root of the project to be loaded
	 * @return a {@link BackupAndRestoreUUIDManager} corresponding to the given project
	 */
	public static BackupAndRestoreUUIDManager loadProject(final File projectRoot) throws ProjectException
	{
		// The base manager is kept separately so that the UUID backup goes to the base project's
		// metadata and not through the auxiliary UUID files.
		final ProjectManagerBase baseProject = new ProjectManagerBase(projectRoot);
		final AuxiliaryFilesManagingProjectManager auxiliaryFilesManagingProject = new AuxiliaryFilesManagingProjectManager(baseProject);
		// The project is loaded before it is wrapped, so the returned manager is ready to use.
		auxiliaryFilesManagingProject.load();
		return new BackupAndRestoreUUIDManager(baseProject, auxiliaryFilesManagingProject);
	}

	private final ProjectManagerBase fBaseProject;
	private final AuxiliaryFilesManagingProjectManager fAuxiliaryFilesManagingProject;

	/***
	 * Constructs a decorated {@link AuxiliaryFilesManagingProjectManager} which can backup and restore the supplied UUID
	 *
	 * @param baseProject the base manager of the project
	 * @param auxiliaryFilesManagingProject the decorated instance of {@link AuxiliaryFilesManagingProjectManager} whose UUID is
	 * to be backed up and restored
	 */
	private BackupAndRestoreUUIDManager(ProjectManagerBase baseProject, AuxiliaryFilesManagingProjectManager auxiliaryFilesManagingProject)
	{
		super(auxiliaryFilesManagingProject);
		fBaseProject = baseProject;
		fAuxiliaryFilesManagingProject = auxiliaryFilesManagingProject;
	}

	/***
	 * Backs up the given UUID in the metadata of the base project.
	 *
	 * @param uuid the uuid to be backed up
	 */
	public void backupUUID(final String uuid)
	{
		// A non-null argument stores the UUID. The returned value is ignored.
		fBaseProject.getAndSetUUIDFromMetadata(uuid);
	}

	/**
	 * Get previously saved unique identifier (UUID) from the metadata of the base project and assign it to the decorated {@link
	 * AuxiliaryFilesManagingProjectManager} if found.
	 */
	public void restoreUUIDIfAvailable()
	{
		// Calling with null reads the stored UUID. A null result means nothing was backed up, and
		// the current UUID is left unchanged.
		final String uuid = fBaseProject.getAndSetUUIDFromMetadata(null);
		if (uuid != null)
		{
			fAuxiliaryFilesManagingProject.assignUUID(uuid);
		}
	}
}

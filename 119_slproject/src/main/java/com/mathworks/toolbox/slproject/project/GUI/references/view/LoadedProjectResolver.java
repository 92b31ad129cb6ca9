/*
 * Finds the loaded-project store entry for a folder or a folder reference, returning null instead
 * of throwing. The reference overload canonicalizes the location and delegates to the folder
 * overload. Store or I/O failures are logged and yield null, as does a null argument.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

import java.io.File;
import java.io.IOException;

public class LoadedProjectResolver
{
	private final ProjectStoreManager fProjectStore;
	
	public LoadedProjectResolver(ProjectStoreManager projectStore)
	{
		fProjectStore = projectStore;
	}
	
	public LoadedProject lookup(File folder)
	{
		try
		{
			return folder == null ? null : fProjectStore.getEntry(folder);
		}
		catch (ProjectException exception)
		{
			ProjectExceptionHandler.logException(exception);
			return null;
		}
	}
	
	public LoadedProject lookup(FolderReference reference)
	{
		try
		{
			// Canonicalizing maps different spellings of the same path, such as relative forms, to
			// one store key.
			return reference == null ? null : lookup(reference.getLocation().getCanonicalFile());
		}
		catch (IOException exception)
		{
			ProjectExceptionHandler.logException(exception);
			return null;
		}
	}
}

/*
 * Menu action that unregisters entry points. isApplicable decides whether a selected entry is
 * currently an entry point. run asks the project's entry point manager to remove each chosen file
 * in turn. Files that still exist are judged by their project status, while files no longer on
 * disk are matched against the files of the registered entry points.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;

import java.io.File;
import java.util.Collection;

/**
 * Remove an already registered hierarchy item as an entry point.
 */
public class EntryPointRemove extends AbstractProjectFileSystemEntryMenuItem implements FileMenuAction
{
	public static final String RESOURCE_ID = "explorer.menu.removeEntryPoint";

	public EntryPointRemove(ProjectManager projectManager, ViewContext viewContext)
	{
		super(RESOURCE_ID, projectManager, viewContext);
	}
	
	@Override
	public boolean isApplicable(FileSystemEntry ode)
	{
		if (ode == null)
		{
			return false;
		}
		
		// in case the selected file has been deleted
		if (ode.getLocation().toFile().exists())
		{
			return getFilesProjectStatus(ode).equals(ProjectNodeStatus.ENTRY_POINT);
		}
		else
		{
			try
			{
				// A missing file has no status to read, so membership in the file set built from
				// the registered entry points decides instead. If reading the entry points fails,
				// the item is not offered rather than raising an error.
				return EntryPointUtils.getFiles(fProjectManager.getEntryPointManager().getEntryPoints()).contains(ode.getLocation().toFile());
			}
			catch (ProjectException exception)
            {
                return false;
            }
		}
	}

	@Override
	public void run(Collection<File> files) throws ProjectException
	{
		EntryPointManager entryPointManager = fProjectManager.getEntryPointManager();
		// Removal goes one file at a time; a ProjectException from any file ends the loop and
		// propagates, so later files are not attempted.
		for (File file : files)
		{
			entryPointManager.removeEntryPoint(file);
		}		
	}
}

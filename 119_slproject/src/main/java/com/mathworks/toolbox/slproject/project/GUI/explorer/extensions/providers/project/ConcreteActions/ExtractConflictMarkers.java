/*
 * Configuration-management menu item that hands one selected, non-folder file to a
 * ConflictMarkerHandler, which works with the view context. The item is applicable to every entry,
 * so its enabled condition alone decides when it can run.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.conflicts.ConflictMarkerHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;

/**
 *
 * Extracts conflict markers from a selected file
 *
 */
public class ExtractConflictMarkers extends CMActionProviderMenuItem
{
	public static final String RESOURCE_ID = "explorer.menu.extractConflictMarkers";

	public ExtractConflictMarkers(CmStatusCache statusCache,ProjectManager projectManager, ViewContext viewContext)
	{
		super(RESOURCE_ID, statusCache, projectManager, viewContext);
	}
	
	@Override
	public Predicate<ActionInput> createEnabledCondition()
	{
		return new Predicate<ActionInput>()
		{
			@Override
			public boolean accept(ActionInput actionInput)
			{
				Collection<FileSystemEntry> fileSystemEntries = actionInput.getSelection();
	    		// Enabled only for a non-null selection of exactly one entry that is not a folder,
	    		// which is what lets run take just the first file.
	    		return (fileSystemEntries != null) && (fileSystemEntries.size() == 1) && (!(fileSystemEntries.iterator().next().isFolder()));				
			}
		};
	}
	@Override
	public boolean isApplicable(FileSystemEntry fileSystemEntry)
	{
		return true;
	}

	@Override
    public void run(Collection<File> files) throws Exception
    {
		// Only the first file is used; under the enabled condition above it is the single selected
		// file.
		File file = files.iterator().next();
		ConflictMarkerHandler handler = new ConflictMarkerHandler(file);
		handler.handle(fViewContext);
		
    }
}

/*
 * Asks the user whether to create a project folder that does not yet exist, and creates it on
 * consent.
 */
package com.mathworks.toolbox.slproject.project.GUI.creation;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;

public class ProjectFolderCreationDialog
{
	private ProjectFolderCreationDialog()
	{
	}
	
	public static boolean askToCreateProjectFolder(File projectFolder, ViewContext sourceModel)
	{
		// A null folder, or one that already exists, needs no prompt and yields true; otherwise
		// the warning dialog is parented to the root component found above the view context's
		// component.
		if ((projectFolder != null) && !projectFolder.exists())
		{
			Component relativeComponent = ProjectRootComponentFinder.locateParent(sourceModel.getComponent());
			final String message =
				SlProjectResources.getString("interface.project.creation.createFolderDialog.message");
			final String title =
				SlProjectResources.getString("interface.project.creation.createFolderDialog.title");
			final int option =
				MJOptionPane.showConfirmDialog(relativeComponent, message, title, MJOptionPane.YES_NO_OPTION,
				                               MJOptionPane.WARNING_MESSAGE);
			switch (option)
			{
			case MJOptionPane.YES_OPTION:
                // mkdirs also creates any missing parent folders; if it fails, the error is
                // reported through the view context.
                if (projectFolder.mkdirs()) {
                    return true;
                } else {
                    sourceModel.handle(new CoreProjectException("exception.file.dir.cantCreate", projectFolder));
                    return false;
                }
			// Choosing No or closing the dialog leaves the folder absent and returns false.
			default:
				return false;
			}
		}
        return true;
	}
	
}

/*
 * Opens a recent-files entry by turning its path into a File and loading it as a project, with
 * failures sent to a deferred component exception handler.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.OpenProjectAction;
import com.mathworks.widgets.desk.RecentFiles;

import java.io.File;

public class ProjectOpener implements RecentFiles.Opener
{
	@Override
	public void open(String aProjectFile)
	{
		OpenProjectAction.loadProject(new File(aProjectFile), new DeferredComponentExceptionHandler());
	}
}

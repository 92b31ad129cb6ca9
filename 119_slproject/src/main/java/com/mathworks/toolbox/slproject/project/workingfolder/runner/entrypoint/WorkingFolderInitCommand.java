/*
 * Entry-point command that drains the runner's pending jobs and runs the startup action of each
 * folder that has a location; its descriptions come from the workingFolder.init resource string.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.runner.entrypoint;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;

public class WorkingFolderInitCommand extends WorkingFoldersCommand{
	
	private final WorkingFolderRunner fWorkingFolderRunner;
	
	public WorkingFolderInitCommand(WorkingFolderRunner workingFolderRunner){
		super("workingFolder.init");
		fWorkingFolderRunner=workingFolderRunner;
	}
	
	@Override
	protected void run() throws ProjectException{
		fWorkingFolderRunner.runStart();
	}	
}

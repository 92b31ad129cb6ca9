/*
 * Entry-point command that runs the runner's shutdown action on every working folder; its
 * descriptions come from the workingFolder.clear resource string.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.runner.entrypoint;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;

public class WorkingFolderClearCommand extends WorkingFoldersCommand{
private final WorkingFolderRunner fWorkingFolderRunner;
	
	public WorkingFolderClearCommand(WorkingFolderRunner workingFolderRunner){
		super("workingFolder.clear");
		fWorkingFolderRunner=workingFolderRunner;
	}
	
	@Override
	protected void run() throws ProjectException{
		fWorkingFolderRunner.runClear();
	}	
}

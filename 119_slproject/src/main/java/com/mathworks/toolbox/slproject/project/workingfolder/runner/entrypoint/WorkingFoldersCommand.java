/*
 * Base class for the working-folder entry-point commands. Every description the entry-point system
 * asks for is the same localized string, looked up by the key the subclass passes in, and the icon
 * is a closed folder. execute ignores its file and set arguments and calls the subclass's run. It
 * reports a SuccessfulResult, or an ExceptionThrownResult wrapping the ProjectException when run
 * throws one.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.runner.entrypoint;

import com.mathworks.common.icons.FolderIcon;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.results.ExceptionThrownResult;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.Icon;

public abstract class WorkingFoldersCommand extends EntryPointCommandDefinition {

	/**
	 * Resource key, looked up again on each description call rather than cached.
	 */
	private final String fDescriptionKey;
	
	public WorkingFoldersCommand(String descriptionKey){
		fDescriptionKey=descriptionKey;
	}
	
	@Override
	public String getRunningDescription(File file) {
		return SlProjectResources.getString(fDescriptionKey);
	}

	@Override
	public String getDescription(File file, EntryPoint entryPoint) {
		return SlProjectResources.getString(fDescriptionKey);
	}

	@Override
	public String getActionDescription(EntryPointType type) {
		return SlProjectResources.getString(fDescriptionKey);
	}

	@Override
	public Icon getIcon() {
		return FolderIcon.CLOSED.getIcon();
	}

	/**
	 * A ProjectException becomes a returned result instead of propagating; any other exception
	 * from run still escapes to the caller.
	 */
	public EntryPointResult execute(File file, ProjectManagementSet set) throws ProjectException {
		EntryPointResult result=new SuccessfulResult();
		try {
			run();
		}catch (ProjectException e) {
			result = new ExceptionThrownResult(e);
		}
		return result;
	}

	protected abstract void run() throws ProjectException;
}

/*
 * Pairs a file system entry with a boolean flag; both are set at construction and only read back
 * through the getters.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

public class ProjectFileState {

	private final FileSystemEntry fFileSystemEntry;
	private boolean fState;
	public ProjectFileState(FileSystemEntry fse, boolean state) {
		
		fFileSystemEntry = fse;
		fState = state;
	}
	public FileSystemEntry getFileSystemEntry() {
		return fFileSystemEntry;
	}
	public boolean getState() {
		return fState;
	}
	
}

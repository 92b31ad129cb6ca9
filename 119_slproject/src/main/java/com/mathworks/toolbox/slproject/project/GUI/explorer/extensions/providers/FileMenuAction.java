package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.io.File;
import java.util.Collection;

/**
 * Interface for implementing a menu action that operates on files.
 */
public interface FileMenuAction
{
    /**
     * Determine if the action is applicable to the file currently selected.
     * @param fse file system entry selected to operate on.
     * @return {@code true} if the action is applicable to the file.
     */
    boolean accept(FileSystemEntry fse);
    
	/**
	 * Run the action on the given files.
	 * @param files files upon which to run the action.
	 * @throws Exception if the operation fails.
	 */
	void run(Collection<File> files) throws Exception;
}

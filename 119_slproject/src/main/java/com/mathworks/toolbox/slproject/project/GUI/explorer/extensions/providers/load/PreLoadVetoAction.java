package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.load;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

/**
 * A link in the pre-load chain. Returning true stops the open and skips the remaining links.
 */
public interface PreLoadVetoAction {

	/**
	 * Act with the opportunity to veto any further handling of the opening of the file
	 * @param entry the entry to be opened
	 * @return true if the method has vetoed further actions
	 */
	public boolean actWithVeto(FileSystemEntry entry);

}

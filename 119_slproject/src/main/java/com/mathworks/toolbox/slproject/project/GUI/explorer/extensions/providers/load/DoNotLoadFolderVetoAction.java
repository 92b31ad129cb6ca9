/*
 * Vetoes any entry that is a folder, so the later conflict-marker check only sees files.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.load;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

public class DoNotLoadFolderVetoAction implements PreLoadVetoAction {

	@Override
	public boolean actWithVeto(FileSystemEntry entry) {
		// Folders are not opened in MATLAB.
		return entry.isFolder();
	}
}

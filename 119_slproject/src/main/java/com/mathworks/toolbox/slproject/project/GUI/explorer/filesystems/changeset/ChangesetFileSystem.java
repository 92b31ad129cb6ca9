/*
 * Project file system whose listings show only the changeset: it builds a
 * ChangesetFileListProvider and installs it as its provider, and nothing is loaded from the cache
 * until start is called.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.changeset;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.ProjectManager;

public class ChangesetFileSystem extends AbstractProjectFileSystem {

	// -----------------------------------------------------------------------------------------------------------------------

	private final ChangesetFileListProvider fChangesetFileListProvider;

	// -----------------------------------------------------------------------------------------------------------------------

	/**
	 * @param pManager the ProjectManager instance
	 * @param cache the project's CmStatusCache to get information about the changeset from
	 */
	public ChangesetFileSystem(final ProjectManager pManager, final CmStatusCache cache) {

		// No provider exists yet when the superclass is built, so null is passed and the real one
		// is installed just below via setProvider.
		super(pManager, null);

		fChangesetFileListProvider = new ChangesetFileListProvider(cache, pManager);
		setProvider(fChangesetFileListProvider);
	}

	// -----------------------------------------------------------------------------------------------------------------------

	public void start() {
		fChangesetFileListProvider.start();
	}
}

/*
 * Serves the tree view of the changeset: the list reads its children from a FileTree held in a
 * shared AtomicReference, so each listing sees whichever tree the provider last swapped in.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.changeset;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.toolbox.shared.computils.file.FileTree;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.CollectionDefinedFileList;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class ChangesetFileList extends CollectionDefinedFileList {

	/**
	 * Shared with the provider that created this list, which replaces the whole tree on each cache
	 * update.
	 */
	private final AtomicReference<FileTree> fChildMap;

	public ChangesetFileList(
		final AbstractProjectFileSystem fileSystem,
		final ProjectManager pManager,
		final AtomicReference<FileTree> childMap,
		final FileLocation location
	) throws IOException {

		super(location, fileSystem);

		fChildMap = childMap;
	}

    @Override
    public FileTree getFileChildMap() throws IOException {
        // The reference is read at call time, so a list built before a cache update still returns
        // the newer tree.
        return fChildMap.get();
    }
}

/*
 * Supplies explorer file lists for the changed files reported by a source-control status cache.
 * One FileTree built from the cache's changeset sits in an AtomicReference shared by every
 * tree-view list handed out, and a cache listener rebuilds and swaps it on each update. start
 * registers that listener and triggers an initial background build; stop unregisters it.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.changeset;

import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.file.FileTree;
import com.mathworks.toolbox.shared.computils.file.ImmutableFileTree;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

public class ChangesetFileListProvider implements FileListProvider {

	private final ProjectManager fProject;
	private final CmStatusCache fCmStatusCache;

	private final AtomicReference<FileTree> fFileChildMap;
    private final CMStatusCacheListener fListener;

    public ChangesetFileListProvider(final CmStatusCache cache, final ProjectManager project) {
        	
        fProject = project;
        fCmStatusCache = cache;
        // Starts as an empty tree rooted at the project root, so lists and isDir have something to
        // read before the first build finishes.
        fFileChildMap = new AtomicReference<FileTree>(new ImmutableFileTree(new ArrayList<File>(), fProject.getProjectRoot()));

        fListener = new CMStatusCacheListener() {
            public void update() {
                updateFileChildMap();
            }
        };
    }

	@Override
    public void start() {
        fCmStatusCache.addListener(fListener);
        // The listener fires only on later cache updates, so the current changeset is also loaded
        // once on the project executor without blocking the caller.
        asynchronouslyPopulateChildMap();
	}
    
    @Override
    public void stop() {
	    fCmStatusCache.removeListener(fListener);
	}

	private void asynchronouslyPopulateChildMap() {
	    ProjectExecutor.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				updateFileChildMap();
			}
		});
	}

    private void updateFileChildMap() {
        final Collection<File> changeset = (Collection<File>) (Collection) fCmStatusCache.getChangeset();
        // A new tree replaces the old one instead of being mutated, so readers of the reference
        // get either the old tree or the new one whole.
        fFileChildMap.set(new ImmutableFileTree(changeset, fProject.getProjectRoot()));
    }

	@Override
	public FileList provideFileList(final FileLocation location, final AbstractProjectFileSystem fileSystem) throws IOException {
		// Only a hierarchical view with no search filter uses the shared tree; flat or filtered
		// views get a flattened list read straight from the cache.
		if (!fileSystem.isFlat() && fileSystem.getSearchFilterContainer().getFilter() == null)
			return new ChangesetFileList(fileSystem, fProject, fFileChildMap, location);
		else
			return new ChangesetFlattenedFileList(fileSystem, fProject, fCmStatusCache, location);
	}

	@Override
	public FileSystemEntry makeMissingFileEntry(final FileLocation location,
												final AbstractProjectFileSystem fileSystem) {
		return new FileSystemEntry(fileSystem, location, false, isDir(location), 0L, 0L, 0L);
	}

    private boolean isDir(FileLocation location) {
        final FileTree map = fFileChildMap.get();
        // A missing entry counts as a folder when the current tree records children under its
        // path.
        return map != null && !map.getChildren(location.toFile()).isEmpty();
    }
}

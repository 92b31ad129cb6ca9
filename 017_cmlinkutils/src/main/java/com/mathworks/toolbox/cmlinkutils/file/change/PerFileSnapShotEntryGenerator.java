/*
 * Builds a snapshot by walking every descendant of a root directory and turning each one into an
 * entry through the abstract generateEntry. Entries whose file name is in the ignore list are
 * skipped, and so is everything below an ignored directory. The root itself is never an entry.
 */
package com.mathworks.toolbox.cmlinkutils.file.change;

import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashSet;

public abstract class PerFileSnapShotEntryGenerator<T> implements SnapshotGenerator<T> {

	private final File fRoot;
	
	private final Collection<String> fIgnoreList;

	public PerFileSnapShotEntryGenerator(
		final File root,
		final Collection<String> ignoreList) {
		
		fRoot = root;
		// A null list means nothing is ignored. Copying into a set means later changes to the
		// caller's list do not affect this generator.
		fIgnoreList = ignoreList == null ? new HashSet<String>() : new HashSet<String>(ignoreList);
	}

	public Collection<SnapshotEntry<T>> getSnapshot() throws FileException {
		Collection<File> children = FileLists.listAllChildren(fRoot, new FileFilter() {
			public boolean accept(final File file) {
				// Matching is on the bare file name at any depth. For example, "build" excludes
				// every file or folder named build, wherever it is.
				return !fIgnoreList.contains(file.getName());
			}
		});

		return ListTransformer.transform(children, new Transformer<File, SnapshotEntry<T>, FileException>() {
			public SnapshotEntry<T> transform(final File file) throws FileException {
				return generateEntry(file);
			}
		});
	}

	/**
	 * Subclasses decide the marker and the parent flag for each file; a FileException thrown here
	 * is declared to propagate out of getSnapshot.
	 */
	abstract protected SnapshotEntry<T> generateEntry(File file) throws FileException;
}

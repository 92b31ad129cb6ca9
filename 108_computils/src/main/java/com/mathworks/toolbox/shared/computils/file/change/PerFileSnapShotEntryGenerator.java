package com.mathworks.toolbox.shared.computils.file.change;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileLists;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashSet;

/**
 * Base SnapshotGenerator inspecting each file under a given folder, and including as an entry every file found.
 *
 * @param <T> the object used to determine if a file may have changed since it was last inspected.
 * @see com.mathworks.toolbox.shared.computils.file.change.checksum.ChecksumSnapshotGenerator
 * @see com.mathworks.toolbox.shared.computils.file.change.stat.StatBasedSnapshotGenerator
 */
public abstract class PerFileSnapShotEntryGenerator<T> implements SnapshotGenerator<T> {

    /**
     * Files are matched by File.getName() alone, not by path, so one entry excludes every file
     * with that name.
     */
    private final Collection<String> fIgnoreList;
    private final File fRoot;

    /**
     * Constructs the new PerFileSnapShotEntryGenerator
     *
     * @param root       the directory under inspection.
     * @param ignoreList the set of file names that can safely be ignored, or null to ignore nothing.
     */
    public PerFileSnapShotEntryGenerator(File root, Collection<String> ignoreList) {
        fRoot = root;
        // A null list is treated as empty. Otherwise the names are copied, so later changes to the
        // caller's collection do not alter what is ignored.
        if (ignoreList == null) {
            fIgnoreList = new HashSet<String>();
        } else {
            fIgnoreList = new HashSet<String>(ignoreList);
        }
    }

    /**
     * @return a snapshot representing {@link com.mathworks.toolbox.shared.computils.file.change.SnapshotEntry SnapshotEntries} for every file under the given root.
     * @throws FileException if an error occurred inspecting the file system.
     */
    public Collection<SnapshotEntry<T>> getSnapshot() throws FileException {
        // Ignored names are filtered out before any entry is generated, so they never appear as
        // added, deleted or modified.
        Collection<File> childFiles = FileLists.listAllChildren(fRoot, new FileFilter() {
            public boolean accept(File file) {
                return !fIgnoreList.contains(file.getName());
            }
        });
        return ListTransformer.transform(childFiles, new Transformer<File, SnapshotEntry<T>, FileException>() {
            public SnapshotEntry<T> transform(File file) throws FileException {
                // Directories yield null instead of an entry, and only non-directories reach
                // generateEntry. A folder is therefore seen to change only through the files it
                // holds.
                if (file.isDirectory()) {
                    return null;
                }
                return generateEntry(file);
            }
        });
    }

    /**
     * @param file the file to generate the marker for.
     * @return  an entry for the file.
     * @throws FileException if an error occurred while attempting to generate the marker.
     */
    protected abstract SnapshotEntry<T> generateEntry(File file) throws FileException;

}

/*
 * Snapshots a folder by recording each file's native stat result, so SnapshotComparator reports a
 * file as modified when its modification time or size differs between snapshots.
 */
package com.mathworks.toolbox.shared.computils.file.change.stat;

import com.mathworks.toolbox.shared.computils.file.change.PerFileSnapShotEntryGenerator;
import com.mathworks.toolbox.shared.computils.file.change.SnapshotEntry;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.util.Collection;

public class StatBasedSnapshotGenerator extends PerFileSnapShotEntryGenerator<ComparableStatEntry> {

    /**
     * Constructor for the new StatBasedSnapshotGenerator instance.
     *
     * @param installationRoot the directory to inspect
     * @param ignoreFileList   the list of file names that can be safely ignored.
     */
    public StatBasedSnapshotGenerator(File installationRoot, Collection<String> ignoreFileList) {
        super(installationRoot, ignoreFileList);
    }

    @Override
    protected SnapshotEntry<ComparableStatEntry> generateEntry(File file) throws FileException {
        // The absolute path is the key SnapshotComparator uses to pair entries from the before and
        // after snapshots.
        final String path = file.getAbsolutePath();
        // The stat is read once here, so the marker reflects the file as it was when the snapshot
        // was taken, not when it is compared.
        final NativeJava.StatEntry statEntry = NativeJava.getStat(path);
        final ComparableStatEntry comparableStatEntry = new ComparableStatEntry(statEntry);

        return new SnapshotEntry<ComparableStatEntry>() {
            public String getPath() {
                return path;
            }

            public ComparableStatEntry getMarker() {
                return comparableStatEntry;
            }
        };
    }


}

/*
 * Produces snapshot entries from native stat data rather than file contents. Each file's absolute
 * path is stat-ed through NativeJava, and the result is wrapped in a ComparableStatEntry. That
 * wrapper is both the entry's marker and what decides whether the entry is a parent.
 */
package com.mathworks.toolbox.shared.computils.file.change.stat;

import com.mathworks.toolbox.shared.computils.file.change.PerFileSnapShotEntryGenerator;
import com.mathworks.toolbox.shared.computils.file.change.SnapshotEntry;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.util.Collection;

public class StatBasedSnapshotGenerator extends PerFileSnapShotEntryGenerator<ComparableStatEntry> {

    public StatBasedSnapshotGenerator(final File root, final Collection<String> files){
        super(root, files);
    }

    @Override
    protected SnapshotEntry<ComparableStatEntry> generateEntry(final File file) throws FileException {
        final String path = file.getAbsolutePath();
        // The stat is taken once, here; the returned entry keeps this result and never looks at
        // the file again.
        final NativeJava.StatEntry statEntry = NativeJava.getStat(path);
        final ComparableStatEntry entry = new ComparableStatEntry(statEntry);

        // Anonymous entry capturing path and entry; isParent is false when the stat result was
        // null.
        return new SnapshotEntry<ComparableStatEntry> (){

            public String getPath() {
                return path;
            }

            public ComparableStatEntry getMarker() {
                return entry;
            }

            public boolean isParent() {
                return entry.isDir();
            }
        };
    }
}

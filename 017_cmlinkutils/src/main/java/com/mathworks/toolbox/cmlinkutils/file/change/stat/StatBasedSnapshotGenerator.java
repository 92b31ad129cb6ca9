/*
 * Builds snapshot entries from the operating system's stat record for each file, so a change shows
 * up through modification time and size rather than file contents. Each entry keeps the absolute
 * path and wraps the stat result in ComparableStatEntry, which also says whether the path is a
 * directory.
 */
package com.mathworks.toolbox.cmlinkutils.file.change.stat;

import com.mathworks.toolbox.cmlinkutils.file.change.PerFileSnapShotEntryGenerator;
import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotEntry;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.util.Collection;

/**
 * Generates a {@link Snapshot} given a {@link File}, based on the underlying OS's file "stat" entry.
 */
public class StatBasedSnapshotGenerator extends PerFileSnapShotEntryGenerator<ComparableStatEntry>
{
    public StatBasedSnapshotGenerator(File sRoot, Collection<String> ignores)
    {
        super(sRoot, ignores);
    }

    @Override
    protected SnapshotEntry<ComparableStatEntry> generateEntry(final File file) throws FileException
    {
        final String path = file.getAbsolutePath();
        // The stat is read once, when the entry is created; the anonymous entry below returns
        // these captured values, describing the file as it was at snapshot time.
        final NativeJava.StatEntry stat = NativeJava.getStat(path);
        final ComparableStatEntry entry = new ComparableStatEntry(stat);
        
        return new SnapshotEntry<ComparableStatEntry>()
        {
            public String getPath()
            {
                return path;
            }

            public ComparableStatEntry getMarker()
            {
                return entry;
            }

            public boolean isParent()
            {
                // A null stat record makes isDir return false, so such an entry is treated as a
                // non-directory.
                return entry.isDir();
            }
        };
    }
}

/*
 * Detects changes under a root folder by comparing CRC32 checksums of every regular file below it.
 * snapshot records the current checksums. getChanges recomputes them and reports each file as
 * CHANGED, DELETED or ADDED relative to the last snapshot, without updating that snapshot. Before
 * any snapshot the stored map is empty, so every current file counts as ADDED.
 */
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.ChangeDetector;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class FileChangeDetector implements ChangeDetector<File, IOException>
{

    private final File fRoot;
    /**
     * snapshot replaces the whole map in one set, so getChanges reads either the old map or the
     * new one, never a half-built one.
     */
    private final AtomicReference<Map<File, Long>> fSnapshot;

    public FileChangeDetector(final File root)
    {
        fRoot = root;
        fSnapshot = new AtomicReference<>(new HashMap<File, Long>());
    }


    @Override
    public void snapshot() throws IOException
    {
        fSnapshot.set(generateCheckSums());
    }

    @Override
    public Map<File, ChangeType> getChanges() throws IOException
    {
        final Map<File, Long> originalChecksums = fSnapshot.get();
        final Map<File, Long> currentChecksums = generateCheckSums();
        final Map<File, ChangeType> differS = new HashMap<>();

        for (final Map.Entry<File, Long> originalChecksum : originalChecksums.entrySet())
        {
            final File currentFileS = originalChecksum.getKey();
            if (currentChecksums.containsKey(currentFileS))
            {
                // A file present in both maps is reported only when its checksum differs; files
                // with unchanged content are left out of the result.
                if (!currentChecksums.get(currentFileS).equals(originalChecksum.getValue()))
                {
                    differS.put(currentFileS, ChangeType.CHANGED);
                }
            }
            else
            {
                differS.put(currentFileS, ChangeType.DELETED);
            }
        }

        for (final File currentFile : currentChecksums.keySet())
        {
            if (!originalChecksums.containsKey(currentFile))
            {
                differS.put(currentFile, ChangeType.ADDED);
            }
        }

        return differS;
    }

    private Map<File, Long> generateCheckSums() throws IOException
    {
        return ChecksumGenerator.getCRC32CheckSums(FileLists.listAllChildren(fRoot));
    }
}

package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.ChangeDetector;
import com.mathworks.toolbox.shared.computils.types.ChangeType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility class for tracking changes of (files beneath) a particular directory.
 */
public class FileChangeDetector
    implements ChangeDetector<File, IOException>
{
    private final File fRoot;
    private final AtomicReference<Map<File, Long>> fSnapshot;

    public FileChangeDetector(File root)
    {
        fRoot = root;
        // Starts empty, so getChanges before the first snapshot reports every file as ADDED.
        fSnapshot = new AtomicReference<Map<File, Long>>(new HashMap<File, Long>());
    }

    /**
     * Reset the change tracker.
     */
    public void snapshot() throws IOException
    {
        // If checksum generation throws, the previous snapshot stays in place.
        fSnapshot.set(generateCheckSums());
    }

    /**
     * Map of changes in the file system
     *
     * @return map of files and their change state or empty if no changes
     * @throws java.io.IOException if anything goes wrong
     */
    public Map<File, ChangeType> getChanges() throws IOException
    {
        // Read once so a concurrent snapshot() cannot mix two snapshots in one comparison.
        final Map<File, Long> snapshot = fSnapshot.get();
        final Map<File, Long> current = generateCheckSums();

        final Map<File, ChangeType> changes
            = new HashMap<File, ChangeType>();

        // Look for deleted and changed files
        for (Map.Entry<File, Long> snapShotEntry : snapshot.entrySet()) {
            final File snapFile = snapShotEntry.getKey();
            if (current.containsKey(snapFile)) {
                final Long currentCheckSum = current.get(snapFile);
                // Boxed Longs must be compared with equals. Only the CRC32 is compared, so an edit
                // that keeps the same checksum is not reported.
                if (!currentCheckSum.equals(snapShotEntry.getValue())) {
                    changes.put(snapFile, ChangeType.CHANGED);
                }
            }
            else {
                changes.put(snapFile, ChangeType.DELETED);
            }
        }

        // Look for added files
        for (File currentFile : current.keySet()) {
            if (!snapshot.containsKey(currentFile)){
                changes.put(currentFile, ChangeType.ADDED);
            }
        }

        // Each file appears at most once; the map is empty when nothing differs. The stored
        // snapshot is not updated here.
        return changes;
    }


    private Map<File, Long> generateCheckSums() throws IOException
    {
        return ChecksumGenerator.getCRC32CheckSums(FileLists.listAllChildren(fRoot));
    }
}

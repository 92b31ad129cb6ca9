package com.mathworks.toolbox.shared.computils.file.change.checksum;

import com.mathworks.toolbox.shared.computils.file.ChecksumGenerator;
import com.mathworks.toolbox.shared.computils.file.change.PerFileSnapShotEntryGenerator;
import com.mathworks.toolbox.shared.computils.file.change.SnapshotEntry;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Simple SnapshotGenerator using a {@link com.mathworks.toolbox.shared.computils.file.ChecksumGenerator ChecksumGenerator} to
 * determine whether a given file has changed.
 *
 */
public class ChecksumSnapshotGenerator extends PerFileSnapShotEntryGenerator<Long> {

    /**
     * Constructor for the new ChecksumSnapshotGenerator instance.
     *
     * @param installationRoot the directory to inspect
     * @param ignoreFileList   the list of file names that can be safely ignored.
     * @see com.mathworks.toolbox.shared.computils.file.ChecksumGenerator
     */
    public ChecksumSnapshotGenerator(File installationRoot, Collection<String> ignoreFileList) {
        super(installationRoot, ignoreFileList);
    }

    @Override
    protected SnapshotEntry<Long> generateEntry(File file) throws FileException {
        // The marker is a CRC32 checksum of the file's contents. A change that leaves the bytes
        // identical, such as a new timestamp alone, is not reported.
        return new ChecksumEntry(file, generateChecksum(file));
    }

    /**
     * Simple snapshot entry marked using a long checksum value.
     */
    private static class ChecksumEntry implements SnapshotEntry<Long> {
        private final String fPath;
        private final Long fChecksum;

        private ChecksumEntry(File file, Long checkSum) {
            // The absolute path is the comparison key, so the before and after snapshots must be
            // taken from the same root path.
            fPath = file.getAbsolutePath();
            fChecksum = checkSum;
        }

        public String getPath() {
            return fPath;
        }

        public Long getMarker() {
            return fChecksum;
        }
    }

    private static Long generateChecksum(File file) throws FileException {
        try {
            return ChecksumGenerator.getCRC32Checksum(file);
        } catch (IOException ioe) {
            // Wrapped so the failure matches the FileException signature of getSnapshot.
            throw new FileException(ioe);
        }
    }
}

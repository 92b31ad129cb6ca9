/*
 * Builds snapshot entries that pair a path string with a CRC32 checksum of a file's contents. The
 * path comes from a pluggable Transformer, which writes absolute paths unless another strategy is
 * passed in. Directories are not read; they get the marker DIR_CODE in place of a checksum, and an
 * entry counts as a parent exactly when its marker equals that code. Checksum read failures are
 * rewrapped as FileException.
 */
package com.mathworks.toolbox.shared.computils.file.change.checksum;

import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.ChecksumGenerator;
import com.mathworks.toolbox.shared.computils.file.change.PerFileSnapShotEntryGenerator;
import com.mathworks.toolbox.shared.computils.file.change.SnapshotEntry;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Generate a mapping from file path to crc32 checksums of the
 * contents. How the path is written is encapsulated in a strategy object.
 */

public class ChecksumSnapshotGenerator extends PerFileSnapShotEntryGenerator<Long> {

    /**
     * Marker stored for directories in place of a checksum; isParent compares against it, so
     * changing it changes which entries are treated as directories.
     */
    public static long DIR_CODE = -1L;

    private final Transformer<File, String, FileException> fFilePathGenerator;

    public ChecksumSnapshotGenerator(final File root,
                                     final Collection<String> files,
                                     final Transformer<File,String,FileException> pathGenerator){
        super(root, files);
        fFilePathGenerator = pathGenerator;
    }

    @SuppressWarnings({"AssignmentToDateFieldFromParameter"})
    public ChecksumSnapshotGenerator(final File root,
                                     final Collection<String> files) {
        // With no path strategy given, each entry carries its file's absolute path.
        this(root, files, new AbsolutePathGenerator());
    }

        @Override
    protected SnapshotEntry<Long> generateEntry(final File file) throws FileException {
        // The path is computed before the directory test, so directories and files are keyed the
        // same way; a transformer failure propagates as FileException before any checksum work
        // starts.
        final String path = fFilePathGenerator.transform(file);
              
        // Directories are not read; they get DIR_CODE so the snapshot still records that they are
        // present.
        if(file.isDirectory()){
            return new ChecksumEntry(path, DIR_CODE);
        }else{
            return new ChecksumEntry(path, generateChecksum(file));
        }
    }

    private static Long generateChecksum(final File file) throws FileException {
        try {
            return ChecksumGenerator.getCRC32Checksum(file);
        } catch (IOException ex) {
            // I/O errors are wrapped so callers only have to handle FileException.
            throw new FileException(ex);
        }
    }
    
    private static class ChecksumEntry implements SnapshotEntry<Long> {

        private final String fPath;
        private final Long fChecksum;

        private ChecksumEntry(final String path, final Long checksum) {
            fPath = path;
            fChecksum = checksum;
        }

        public String getPath() {
            return fPath;
        }

        public Long getMarker() {
            return fChecksum;
        }

        public boolean isParent() {
            // The Long marker is unboxed for this comparison, so it compares by value rather than
            // by object identity.
            return fChecksum == DIR_CODE;
        }
    }

    private static class AbsolutePathGenerator implements Transformer<File,String,FileException>{
        public String transform(File x) {
            return x.getAbsolutePath();
        }
    }
}

package com.mathworks.toolbox.cmlinkutils.file.change.checksum;

import com.mathworks.toolbox.cmlinkutils.file.change.PerFileSnapShotEntryGenerator;
import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotEntry;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.ChecksumGenerator;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Generates a {@link Snapshot Snapshot&lt;Long&gt;} given a {@link File File}.
 */
public class ChecksumSnapshotGenerator extends PerFileSnapShotEntryGenerator<Long>
{
    /** CRC value corresponding to a directory **/
    public static long DIR_CODE = -1;

    /**
     * Turns each file into the path string its entry reports; the two-argument constructor
     * supplies absolute paths.
     */
    private final Transformer<File, String, FileException> fFilePathGenerator;

    /**
     * Constructor
     *
     * @param sRoot Folder to snapshot
     * @param ignores Paths to ignore.  The "not ignored" behavior is not defined if absolute paths are provided.
     * @param filePathGenerator A string to represent the path when self-describing in the {@link Snapshot Snapshot}
     */
    public ChecksumSnapshotGenerator(File sRoot, Collection<String> ignores, Transformer<File, String, FileException> filePathGenerator)
    {
        super(sRoot, ignores);
        fFilePathGenerator = filePathGenerator;
    }

    /**
     * Constructor that uses the absolute path in the {@link Snapshot Snapshot}.
     *
     * @param sRoot Folder to snapshot
     * @param ignores Paths to ignore.  The "not ignored" behavior is not defined if absolute paths are provided.
     */
    public ChecksumSnapshotGenerator(File sRoot, Collection<String> ignores)
    {
        // Entries report absolute paths.
        this(sRoot, ignores, new AbsolutePathGenerator());
    }

    @Override
    protected SnapshotEntry<Long> generateEntry(File file) throws FileException
    {
        // The path is computed before the directory test, so files and directories report paths in
        // the same form.
        String filePath = fFilePathGenerator.transform(file);

        if(file.isDirectory())
        {
            // Directories get DIR_CODE instead of a checksum; isParent depends on this marker.
            return new ChecksumEntry(filePath, DIR_CODE);
        }
            
        return new ChecksumEntry(filePath, generateChecksum(file));
    }

    /**
     * Wraps IOException in FileException so generateEntry keeps its declared exception type.
     */
    private static Long generateChecksum(File file) throws FileException
    {
        try
        {
            return ChecksumGenerator.getCRC32Checksum(file);
        }
        catch (IOException e)
        {
            throw new FileException(e);
        }
    }

    private static class ChecksumEntry implements SnapshotEntry<Long>
    {
        private final String fPath;
        private final Long fChecksum;

        private ChecksumEntry(String absolutePath, Long checksum)
        {
            fPath = absolutePath;
            fChecksum = checksum;
        }

        public String getPath()
        {
            return fPath;
        }

        public Long getMarker()
        {
            return fChecksum;
        }

        public boolean isParent()
        {
            // Unboxes the checksum and compares it with DIR_CODE, so any entry whose marker equals
            // DIR_CODE counts as a directory.
            return fChecksum == DIR_CODE;
        }
    }

    private static class AbsolutePathGenerator implements Transformer<File, String, FileException>
    {
        public String transform(File file)
        {
            return file.getAbsolutePath();
        }
    }
}

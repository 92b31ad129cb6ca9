/*
 * Builds checksum snapshots whose entry paths are relative to the snapshot root and converted to
 * cross-platform form, not absolute. The constructor passes the same root to the base generator
 * and to a private path transformer, so entry paths are always measured from the folder being
 * scanned.
 */
package com.mathworks.toolbox.cmlinkutils.file.change.checksum;

import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.util.Collection;

/**
 * Generates a checksum snapshot whose entries use cross-platform paths relative to the root, as produced by {@link FileUtil}.
 */
public class RelativePathChecksumSnapshotGenerator extends ChecksumSnapshotGenerator
{
    public RelativePathChecksumSnapshotGenerator(File root, Collection<String> ignores)
    {
        super(root, ignores, new RelativeFilePathGenerator(root));
    }

    private static class RelativeFilePathGenerator implements Transformer<File, String, FileException>
    {
        private final File iRoot;

        private RelativeFilePathGenerator(File root)
        {
            this.iRoot = root;
        }

        public String transform(File file) throws FileException
        {
            try
            {
                // Any exception from building or converting the relative path, unchecked ones
                // included, is wrapped in FileException, the only checked exception entry creation
                // declares.
                return FileUtil.makeRelativePathCrossPlatform(FileUtil.getRelativePath(iRoot, file));
            }
            catch (Exception e)
            {
                throw new FileException(e);
            }
        }
    }
}

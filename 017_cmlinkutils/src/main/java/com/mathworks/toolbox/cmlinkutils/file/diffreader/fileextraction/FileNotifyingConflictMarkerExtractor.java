/*
 * Adds file-system notifications to each per-side extraction. extractTo records whether the output
 * file already existed, delegates the write, then reports the file to the notifier as changed or
 * created. The file reported is whatever extract passes in. When a target is the conflicted file,
 * that is the temp-folder intermediate, not the final target after the move.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction;

import com.mathworks.toolbox.cmlinkutils.tasks.CancellationStatus;
import com.mathworks.util.FileSystemNotifier;
import com.mathworks.util.FileSystemUtils;

import java.io.File;
import java.io.IOException;

public class FileNotifyingConflictMarkerExtractor extends ConflictMarkerExtractor
{
    private final FileSystemNotifier fFileSystemNotifier = FileSystemUtils.getFileSystemNotifier();

    public FileNotifyingConflictMarkerExtractor(ConflictExtractionParameters conflictExtractionParameters,
                                                CancellationStatus cancellationStatus)
    {
        super(conflictExtractionParameters, cancellationStatus);
    }


    @Override
    protected void extractTo(final File outputFile, DiffAwareInputStreamFactory factory) throws IOException
    {
        if (outputFile == null)
        {
            return;
        }

        // Must be read before super.extractTo, which creates the file.
        final boolean fileExisted = outputFile.exists();
        super.extractTo(outputFile, factory);

        if (fileExisted)
        {
            fFileSystemNotifier.changed(outputFile);
        }
        else
        {
            fFileSystemNotifier.created(outputFile);
        }
    }
}

/*
 * Scans a file one byte at a time for conflict markers, feeding each byte to a
 * ConflictMarkerDetectingDiffReader and stopping at the first valid conflict. When a reader
 * finishes a block that is not a valid conflict, it is discarded and a fresh reader takes the
 * following bytes. The outcome is reported through ConflictInformation, either backed by the
 * reader that found the conflict or as a fixed no-conflict answer. The cancellation status is
 * polled before every byte.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.detection;

import com.mathworks.toolbox.cmlinkutils.tasks.CancellationStatus;
import com.mathworks.toolbox.cmlinkutils.tasks.MutableCancellationStatus;
import com.mathworks.toolbox.shared.computils.file.resources.CancelledException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ConflictMarkerDetector
{
    private final File fFileToAnalyze;
    private final CancellationStatus fCancellationStatus;

    public ConflictMarkerDetector(File fileToAnalyze)
    {
        this(fileToAnalyze, new MutableCancellationStatus());
    }
    
    public ConflictMarkerDetector(File fileToAnalyze, CancellationStatus cancellationStatus)
    {
        fFileToAnalyze = fileToAnalyze;
        fCancellationStatus = cancellationStatus;
    }

    /**
     * End of stream is checked before the byte reaches add, so a conflict block still open when
     * the file ends yields NoConflicts. Only the first conflict is reported, so baseDataPresent
     * reflects just that block.
     */
    public ConflictInformation checkFile() throws IOException
    {
        ConflictMarkerDetectingDiffReader diffReader = new ConflictMarkerDetectingDiffReader();

        try (final FileInputStream fileInputStream = new FileInputStream(fFileToAnalyze);
             final BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream))
        {
            while(true)
            {
                checkCancellationStatus();
                int nextCharInt = bufferedInputStream.read();
                if (nextCharInt == -1) 
            {
                return new NoConflicts();
            }

                if (diffReader.add(nextCharInt))
            {
                    if (diffReader.wasConflictDetected())
                {
                    return new ConflictResultsFor(diffReader);
                }

                    // A finished but invalid block leaves the reader in its end state, so a new
                    // reader is needed for scanning to restart at the next byte.
                    diffReader = new ConflictMarkerDetectingDiffReader();
            }
        }
        }
    }

    private static class ConflictResultsFor implements ConflictInformation
        {
        private final ConflictMarkerDetectingDiffReader iDiffReader;

        private ConflictResultsFor(ConflictMarkerDetectingDiffReader diffReader)
            {
            this.iDiffReader = diffReader;
            }

        public boolean conflictsDetected()
            {
            // Re-queries the reader. It is only built after a conflict was detected, so this
            // returns true.
            return iDiffReader.wasConflictDetected();
            }

        public boolean baseDataPresent()
        {
            return iDiffReader.wasBaseDataDetected();
        }
    }

    private static class NoConflicts implements ConflictInformation
        {
        public boolean conflictsDetected()
            {
            return false;
            }

        public boolean baseDataPresent()
        {
            return false;
        }
    }

    /**
     * Cancellation is checked before each read, so a cancelled scan stops within one byte and
     * surfaces as a CancelledException.
     */
    private void checkCancellationStatus() throws IOException
    {
        if (fCancellationStatus.isCancelled())
        {
            throw new CancelledException();
        }
    }

    /**
     * The results of a conflict marker detection.
     */
    public static interface ConflictInformation
    {
        /**
         * @return true if conflicts were detected
         */
        boolean conflictsDetected();

        /**
         * @return true if base version text was found in the file
         */
        boolean baseDataPresent();
    }
}

/*
 * Splits a file that contains conflict markers into separate mine, theirs and base files. extract
 * checks the targets, then for each non-null target it streams the conflicted file through a
 * side-specific DiffAwareInputStream built by a static factory, writing the result byte by byte.
 * When a target is the conflicted file itself, output first goes to a temp folder and is moved
 * into place only after all three extractions have read the source. The temp folder is cleaned up
 * whether or not the extraction succeeds. Subclasses can override extractTo to act around each
 * write.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.BaseDiffAwareInputStream;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.DiffAwareInputStream;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.MineDiffAwareInputStream;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.TheirsDiffAwareInputStream;
import com.mathworks.toolbox.cmlinkutils.tasks.CancellationStatus;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempFolder;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.resources.CancelledException;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class ConflictMarkerExtractor
{
    /**
     * Several helpers call its getters again during one extract, so they are expected to return
     * the same files throughout.
     */
    private final ConflictExtractionParameters fConflictExtractionParameters;
    /**
     * Polled before every byte read in extractToFile.
     */
    private final CancellationStatus           fCancellationStatus;

    /**
     * Step deferred to extract's finally block; the implementation depends on whether a temp
     * folder was created.
     */
    private interface CleanUp
    {
        void perform() throws IOException;
    }

    private static class CleanUpTempFolder implements CleanUp
    {
        private final ComparisonsTempFolder iTempFolder;

        private CleanUpTempFolder(final ComparisonsTempFolder iTempFolder)
        {
            this.iTempFolder = iTempFolder;
        }

        @Override
        public void perform() throws IOException
        {
            iTempFolder.cleanUp();
        }
    }

    private static class NoCleanUpNecessary implements CleanUp
    {
        @Override
        public void perform() throws IOException
        {
            /* do nothing */
        }
    }

    public ConflictMarkerExtractor(ConflictExtractionParameters conflictExtractionParameters,
                                   CancellationStatus cancellationStatus)
    {
        fConflictExtractionParameters = conflictExtractionParameters;
        fCancellationStatus = cancellationStatus;
    }

    /**
     * Throws before writing anything if mine and theirs are the same path, and skips null targets
     * at every stage. Example: conflicted a.m, mine a.m, theirs b.m, base null gives intermediates
     * tmp/mine_a.m and tmp/theirs_b.m; both read the untouched a.m, then mine_a.m replaces a.m and
     * theirs_b.m becomes b.m.
     */
    public void extract() throws IOException
    {
        assertTargetsAreSensible();

        final File mineFile     = fConflictExtractionParameters.getMineFile();
        final File theirsFile   = fConflictExtractionParameters.getTheirsFile();
        final File baseFile     = fConflictExtractionParameters.getBaseFile();

        final File mineIntermediate;
        final File theirsIntermediate;
        final File baseIntermediate;

        final CleanUp cleanUp;

        // If any target is the conflicted file itself, extract into a temp folder first so the source is not overwritten mid-read.
        if (doesTargetSetIncludeSource())
        {
            final ComparisonsTempFolder folder = new ComparisonsTempFolder();

            mineIntermediate    = chooseIntermediateLocationFor(mineFile, folder, "mine_");
            theirsIntermediate  = chooseIntermediateLocationFor(theirsFile, folder, "theirs_");
            baseIntermediate    = chooseIntermediateLocationFor(baseFile, folder, "base_");

            cleanUp = new CleanUpTempFolder(folder);
        }
        else
        {
            mineIntermediate    = mineFile;
            theirsIntermediate  = theirsFile;
            baseIntermediate    = baseFile;

            cleanUp = new NoCleanUpNecessary();
        }

        try
        {
            // All three extractions finish before any move, so every read sees the original
            // conflicted file even when that file is also a target.
            extractTo(mineIntermediate, sMineInputStreamFactory);
            extractTo(theirsIntermediate, sTheirsInputStreamFactory);
            extractTo(baseIntermediate, sBaseInputStreamFactory);

            // In the temp case, if an extraction throws, no target has been replaced yet.
            move(mineIntermediate, mineFile);
            move(theirsIntermediate, theirsFile);
            move(baseIntermediate, baseFile);
        }
        finally
        {
            // Runs even when an extraction or a move throws.
            cleanUp.perform();
        }
    }

    private static File chooseIntermediateLocationFor(final File targetFile, final ComparisonsTempFolder tempFolder, final String prefix)
    {
        // Null passes through so the later steps skip that side. The intermediate keeps the
        // target's name, prefixed per side, inside the temp folder.
        return (targetFile == null ? null : new File(tempFolder, prefix + targetFile.getName()));
    }

    /**
     * Returns early for a null side, or when both name the same file, which is the no-temp case
     * where the output was written in place. An existing target is deleted first because
     * FileUtils.moveFile refuses to overwrite an existing destination.
     */
    private static void move(final File intermediate, final File target) throws IOException
    {
        if (intermediate == null) return;

        if (FileUtil.areFilesTheSame(intermediate, target)) return;

        if (target.exists()) FileDeleter.deleteFile(target);

        FileUtils.moveFile(intermediate, target);
    }

    /**
     * True if any non-null target resolves to the conflicted file.
     */
    private boolean doesTargetSetIncludeSource()
    {
        return (isTargetSource(fConflictExtractionParameters.getMineFile()) ||
                isTargetSource(fConflictExtractionParameters.getTheirsFile()) ||
                isTargetSource(fConflictExtractionParameters.getBaseFile()));
    }

    /**
     * If FileUtil.areFilesTheSame throws an IOException, this falls back to File.equals, which
     * compares abstract paths only. Two different spellings of one file then count as distinct.
     */
    private boolean isTargetSource(final File targetFile)
    {
        if (targetFile == null) return false;

        final File sourceFile = fConflictExtractionParameters.getConflictedFile();

        try
        {
            return FileUtil.areFilesTheSame(targetFile, sourceFile);
        }
        catch (IOException ignored)
        {
            return targetFile.equals(fConflictExtractionParameters.getConflictedFile());
        }
    }

    /**
     * Only mine and theirs are compared, using File.equals on their paths; a null mine skips the
     * check, and base may match either.
     */
    private void assertTargetsAreSensible() throws FileException
    {
        final File mineFile = fConflictExtractionParameters.getMineFile();
        final File theirsFile = fConflictExtractionParameters.getTheirsFile();

        if (mineFile != null && mineFile.equals(theirsFile))
        {
            throw new FileException(
                    "exception.conflictExtractor.mineFileEqualsTheirsFile",
                    new String[]{mineFile.getAbsolutePath(), theirsFile.getAbsolutePath()});
        }
    }


    /**
     * Wraps the buffered conflicted-file stream in a reader that yields one side of the conflict.
     */
    public interface DiffAwareInputStreamFactory
    {
        DiffAwareInputStream generateFor(final InputStream inputStream);
    }

    /**
     * Shared by all instances and read on each extract; volatile so that a factory set on one
     * thread is seen by extractions on other threads.
     */
    private static volatile DiffAwareInputStreamFactory sMineInputStreamFactory;
    private static volatile DiffAwareInputStreamFactory sTheirsInputStreamFactory;
    private static volatile DiffAwareInputStreamFactory sBaseInputStreamFactory;

    /**
     * Installs the default mine, theirs and base factories when the class loads.
     */
    static
    {
        resetInputStreamFactories();
    }

    /**
     * Affects every later extraction in every instance until resetInputStreamFactories is called.
     */
    public static void setMineInputStreamFactory(final DiffAwareInputStreamFactory factory)
    {
        sMineInputStreamFactory = factory;
    }

    public static void setsTheirsInputStreamFactory(final DiffAwareInputStreamFactory factory)
    {
        sTheirsInputStreamFactory = factory;
    }

    /**
     * Restores all three defaults, replacing any mine or theirs factory set earlier.
     */
    public static void resetInputStreamFactories()
    {
        sMineInputStreamFactory = new DefaultMineInputStreamFactory();
        sTheirsInputStreamFactory = new DefaultTheirsInputStreamFactory();
        sBaseInputStreamFactory = new DefaultBaseInputStreamFactory();
    }

    /**
     * A null output file means that side was not requested. Input always comes from the conflicted
     * file, never from an earlier output.
     */
    protected void extractTo(final File outputFile, final DiffAwareInputStreamFactory factory) throws IOException
    {
        if (outputFile == null) return;

        final File input = fConflictExtractionParameters.getConflictedFile();
        extractToFile(input, outputFile, factory, fCancellationStatus);
    }

    public static class DefaultMineInputStreamFactory implements DiffAwareInputStreamFactory
    {
        @Override
        public DiffAwareInputStream generateFor(final InputStream inputStream)
        {
            return new MineDiffAwareInputStream(inputStream);
        }
    }

    public static class DefaultTheirsInputStreamFactory implements DiffAwareInputStreamFactory
    {
        @Override
        public DiffAwareInputStream generateFor(final InputStream inputStream)
        {
            return new TheirsDiffAwareInputStream(inputStream);
        }
    }

    public static class DefaultBaseInputStreamFactory implements DiffAwareInputStreamFactory
    {
        @Override
        public DiffAwareInputStream generateFor(final InputStream inputStream)
        {
            return new BaseDiffAwareInputStream(inputStream);
        }
    }

    /**
     * Copies the wrapped stream to outputFile one byte at a time, checking cancellation before
     * every read. Buffers on both ends keep single-byte calls from reaching the file each time.
     * openFile runs before the output stream is created, so a missing conflicted file leaves
     * outputFile untouched; otherwise an existing outputFile is truncated. The nested blocks close
     * the output first, then the wrapper, the buffer and the input. An IOException from opening,
     * reading, writing or closing is rethrown as a FileException carrying its message.
     */
    public static void extractToFile(final File input,
                                     final File outputFile,
                                     final DiffAwareInputStreamFactory streamFactory,
                                     final CancellationStatus cancellationStatus) throws FileException
    {
        try (final FileInputStream fis = openFile(input))
        {
            try (final BufferedInputStream bis = new BufferedInputStream(fis))
            {
                try (final InputStream is = streamFactory.generateFor(bis))
                {
                    try (final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile)))
                    {
                        int b;
                        while (true)
                        {
                            checkCancellationStatus(cancellationStatus);

                            b = is.read();

                            // -1 marks end of stream; any other value is one byte from 0 to 255.
                            if (b == -1) break;

                            os.write(b);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new FileException("exception.conflictExtractor.extractionFailure",
                                    e, new String[] { e.getMessage() });
        }

    }

    /**
     * The partly written output is still closed by the enclosing try-with-resources blocks.
     */
    private static void checkCancellationStatus(final CancellationStatus cancellationStatus) throws IOException
    {
        if (cancellationStatus.isCancelled())
        {
            throw new CancelledException();
        }
    }

    /**
     * Checks existence first so that a missing conflicted file is reported with its own message
     * key and absolute path.
     */
    private static FileInputStream openFile(final File file) throws IOException
    {
        if (!file.exists())
        {
            throw new FileException("exception.conflictExtractor.noConflictedFile",
                                    new String[] { file.getAbsolutePath() });
        }

        return new FileInputStream(file);
    }
}

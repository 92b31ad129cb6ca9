package com.mathworks.instutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static file helpers. Failures come back as return values or log entries. Only an interrupted
 * retry pause escapes as an exception.
 */
public class FileIO {

    private static final long DEFAULT_BUFFER_SIZE = 1048576; // 1024 * 1024

    // Copies the file specified in 'in' to the file specified in 'out'.
    // The timestamp for the output file is set to the value of the input file.
    public static long copySingleFile(final File in, final File out) {
        // Returns the source size in bytes. Returns -1 when in equals out, when in is not a
        // regular file, or when any IOException occurs; out may be left partly written in that
        // case.
        FileInputStream stream1 = null;
        FileOutputStream stream2 = null;
        FileChannel channel1 = null;
        FileChannel channel2 = null;
        long totalSize = -1;

        try {

            // Opening the output stream truncates the file, so copying a path onto itself is
            // skipped.
            if (!in.equals(out)) {
                boolean isFile = in.isFile();

                if (isFile) {
                    stream1 = new FileInputStream(in);
                    channel1 = stream1.getChannel();
                    // The size is read before the output is opened, so the result is the size of
                    // the source.
                    totalSize = channel1.size();
                    stream2 = new FileOutputStream(out);
                    channel2 = stream2.getChannel();

                    // copy in chunks until a chunk comes back short
                    long position = 0;
                    // Seeding with the chunk size makes the loop run at least once. An empty
                    // source transfers 0 and stops after one call.
                    long written = DEFAULT_BUFFER_SIZE;
                    // Example: a 2.5 MiB source copies as 1 MiB, 1 MiB, then 0.5 MiB, and the
                    // short chunk ends the loop. A source of exactly 1 MiB needs a second call
                    // that returns 0.
                    while (written == DEFAULT_BUFFER_SIZE) {
                        written = channel2.transferFrom(channel1, position,
                                DEFAULT_BUFFER_SIZE);
                        position += written;
                    }

                    out.setLastModified(in.lastModified());
                }
            }
        } catch (IOException e) {
            /* ignore file, move on */
            totalSize = -1;
        } finally {
            // Each close is guarded on its own, so one failure does not stop the rest from
            // closing.
            if (stream1 != null) {
                try {
                    stream1.close();
                } catch (IOException e) {
                    /* ignore */
                }
            }
            if (stream2 != null) {
                try {
                    stream2.close();
                } catch (IOException e) {
                    /* ignore */
                }
            }
            if (channel1 != null) {
                try {
                    channel1.close();
                } catch (IOException e) {
                    /* ignore */
                }
            }
            if (channel2 != null) {
                try {
                    channel2.close();
                } catch (IOException e) {
                    /* ignore */
                }
            }
        }

        return totalSize;
    }

    /**
     * Deletes a single file with a short retry, in case of errors.
     *
     * @param dstFile the file to be deleted
     * @return true - if the file was successfully deleted
     * @throws InterruptedException
     */
    public static boolean deleteSingleFile(final File dstFile,
                                           final Logger log,
                                           final InstUtilResourceBundle bundle)
            throws InterruptedException {
        // A file that does not exist counts as deleted, and true is returned without logging.
        boolean deleted = true;
        if (dstFile.exists()) {
            deleted = dstFile.delete();
        }
        if (!deleted) {
            // log only that the file was not deleted (the delete method does not report the reason for failure).
            String errorMessage = bundle.getString("log.delete.first");
            MessageFormat form = new MessageFormat(errorMessage);
            // The absolute path is the single argument for both log messages.
            Object[] args = new Object[1];
            args[0] = dstFile.getAbsolutePath();
            String dialogMessage = form.format(args);
            log.log(Level.SEVERE, dialogMessage);

            // try again after pausing briefly
            Thread.sleep(100);
            // There is only one retry, 100 ms after the first failure. An InterruptedException
            // from the sleep propagates to the caller.
            deleted = dstFile.delete();

            if (!deleted) {
                // log again that the file was not deleted.
                errorMessage = bundle.getString("log.delete.second");
                form = new MessageFormat(errorMessage);
                dialogMessage = form.format(args);
                log.log(Level.SEVERE, dialogMessage);
            }
        }
        return deleted;
    }

}

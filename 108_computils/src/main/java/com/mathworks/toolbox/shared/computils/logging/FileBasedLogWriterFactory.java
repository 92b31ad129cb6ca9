/*
 * Produces log writers that append UTF-8 text to a file whose name contains the current date. The
 * path is fixed when the factory is built, so one factory keeps using the file of the day it was
 * made. Each generate call creates the folder and the file if needed, then opens a new appending
 * writer.
 */
package com.mathworks.toolbox.shared.computils.logging;

import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileBasedLogWriterFactory implements LogWriterFactory {
    private static final String ENCODING = "UTF-8";
    private final File fFile;

    public FileBasedLogWriterFactory(final File parentDirectory, final String fileNameFormat) {
        // fileNameFormat is a String.format pattern with one %s for the date: "log-%s.txt" becomes
        // "log-" followed by the yyyy-MM-dd date and ".txt".
        fFile = FileUtil.fullFile(parentDirectory, generateFileName(fileNameFormat));
    }

    public LogWriter generate() throws IOException {
        if (ensureFileExists(fFile)) {
            // Appending keeps earlier entries when several writers open the same day's file.
            final boolean append = true;
            PrintWriter writer;
            try {
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fFile, append), ENCODING));
            } catch (UnsupportedEncodingException e) {
                // Should not happen, fall back to default encoding
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fFile, append)));
            }
            // The caller owns the returned writer, and closing it closes the file stream.
            return new FileBasedLogWriter(writer);
        }
        // Reached when the file neither existed nor could be created.
        throw new FileNotFoundException(fFile.getAbsolutePath());
    }

    private static boolean ensureFileExists(final File file) throws IOException {
        // The parent folder must exist before createNewFile runs, because createNewFile does not
        // create missing folders.
        ensureDirectoryExists(file.getParentFile());
        return file.exists() || file.createNewFile();
    }

    private static boolean ensureDirectoryExists(final File parentDirectory) {
        return parentDirectory.exists() || parentDirectory.mkdirs();
    }

    private static String generateFileName(final String formatString) {
        // The date uses the default time zone and locale.
        final String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return String.format(formatString, dateString);
    }

    private static class FileBasedLogWriter implements LogWriter {
        private final PrintWriter fPrintWriter;

        private FileBasedLogWriter(final PrintWriter printWriter) {
            fPrintWriter = printWriter;
        }

        @Override
        public PrintWriter getPrintWriter() {
            return fPrintWriter;
        }

        @Override
        public void close() {
            fPrintWriter.close();
        }
    }
}

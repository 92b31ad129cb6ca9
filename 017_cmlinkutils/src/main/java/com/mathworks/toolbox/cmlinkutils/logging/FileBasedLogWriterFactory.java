/*
 * Builds the log file path once, naming the file by formatting a pattern with the date on which
 * the factory is created. Each generate() call makes any missing folder and file, then opens an
 * appending writer, in UTF-8 where available. The writer is wrapped in a LogWriter whose close()
 * closes the file. Because the name is fixed at construction, a long-running process keeps writing
 * to the same dated file.
 */
package com.mathworks.toolbox.cmlinkutils.logging;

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

public class FileBasedLogWriterFactory implements LogWriterFactory
{
    private static final String ENCODING = "UTF-8";
    private final File fFile;

    public FileBasedLogWriterFactory(final File pLogFolder, final String pFilePattern)
    {
        fFile = FileUtil.fullFile(pLogFolder, new String[] { generateFileName(pFilePattern) });
    }

    @Override
    public LogWriter generate() throws IOException
    {
        // An IOException from file creation also propagates out of generate().
        if (!ensureFileExists(fFile))
        {
            throw new FileNotFoundException(fFile.getAbsolutePath());
        }
        
        PrintWriter printWriter;
        try
        {
            // Append mode matters because CompUtilsLogger opens a new writer for every entry;
            // without it, each entry would overwrite the file.
            printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fFile, true), ENCODING));
        }
        catch (UnsupportedEncodingException pEx)
        {
            // Falls back to the platform default encoding if UTF-8 is rejected.
            printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fFile, true)));
        }

        return new FileBasedLogWriter(printWriter);
    }

    private static boolean ensureFileExists(final File pFile) throws IOException
    {
        // The folder result is ignored. If the folder is missing, createNewFile then fails with an
        // IOException.
        ensureDirectoryExists(pFile.getParentFile());
        return pFile.exists() || pFile.createNewFile();
    }

    private static boolean ensureDirectoryExists(final File pFile)
    {
        return pFile.exists() || pFile.mkdirs();
    }

    private static String generateFileName(final String pFilePattern)
    {
        // The date fills a %s placeholder in the pattern. For example, the pattern "app-%s.log"
        // gives "app-", then the ten-character yyyy-MM-dd date, then ".log".
        final String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return String.format(pFilePattern, date);
    }

    private static class FileBasedLogWriter implements LogWriter
    {
        private final PrintWriter fPrintWriter;

        private FileBasedLogWriter(final PrintWriter pPrintWriter)
        {
            fPrintWriter = pPrintWriter;
        }

        @Override
        public PrintWriter getPrintWriter()
        {
            return fPrintWriter;
        }

        @Override
        public void close()
        {
            // Closing flushes and releases the underlying file stream.
            fPrintWriter.close();
        }
    }
}

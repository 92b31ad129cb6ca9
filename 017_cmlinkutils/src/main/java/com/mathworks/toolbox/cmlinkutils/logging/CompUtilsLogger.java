/*
 * Writes timestamped messages and exception stack traces to writers from a LogWriterFactory, gated
 * by two flags fixed at construction. Each call opens a fresh writer, writes, and closes it
 * through try-with-resources. All public methods are synchronized, so entries from different
 * threads never interleave, and the shared SimpleDateFormat, which is not thread-safe, is only
 * reached under that lock.
 */
package com.mathworks.toolbox.cmlinkutils.logging;

import com.mathworks.toolbox.cmlinkutils.string.Padder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompUtilsLogger
{
    private final boolean fExceptionLogging;
    private final boolean fMessageLogging;
    private final LogWriterFactory fLogWriterFactory;
    private final DateFormat fDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    
    public CompUtilsLogger(final LogWriterFactory pLogWriterFactory, final boolean pExceptionLogging, final boolean pMessageLogging)
    {
        fExceptionLogging = pExceptionLogging;
        fMessageLogging = pMessageLogging;
        fLogWriterFactory = pLogWriterFactory;
    }
    
    /**
     * If the factory throws IOException, a discarding writer is used instead, so a log file that
     * cannot be opened never surfaces as an error to callers and the entry is silently lost.
     */
    private LogWriter open()
    {
        LogWriter writer;
        try
        {
            writer = fLogWriterFactory.generate();
        }
        catch (IOException pEx)
        {
            writer = new NullLogWriterFactory().generate();
        }
        
        return writer;
    }
    
    /**
     * The folder and both flags are read once here, so later changes to the preference do not
     * affect a logger built earlier.
     */
    public static CompUtilsLogger fromPreference(final LoggingPreference pLoggingPreference, final String pFilePattern)
    {
        final File logDir = pLoggingPreference.getLogFolder();
        final LogWriterFactory logWriterFactory = new FileBasedLogWriterFactory(logDir, pFilePattern);
        
        boolean exceptionLogging = pLoggingPreference.areErrorsLogged();
        boolean messageLogging = pLoggingPreference.areMessagesLogged();
        
        return new CompUtilsLogger(logWriterFactory, exceptionLogging, messageLogging);
    }
    
    private boolean areExceptionsLogged()
    {
        return fExceptionLogging;
    }
    
    private boolean areMessagesLogged()
    {
        return fMessageLogging;
    }
    
    public synchronized void log(final String pMessage)
    {
        log("Message (" + getDate() + "): " + pMessage, 0);
    }
    
    public synchronized void logException(final Throwable pEx)
    {
        logException(pEx, null);
    }
    
    public synchronized void logException(final Throwable pEx, final StackTraceElement pStack)
    {
        logException(pEx, pStack, 0);
    }
    
    /**
     * No writer is opened at all when message logging is off.
     */
    public synchronized void log(final String pMessage, final int pDepth)
    {
        if (areMessagesLogged())
        {
            try (LogWriter writer = open())
            {
                final PrintWriter out = writer.getPrintWriter();
                out.println(indentString(pMessage, pDepth));
            }
        }
    }
    
    private static String createIndent(final int pDepth)
    {
        // A char array of pDepth NUL characters becomes pDepth tabs; depth 3 gives three tabs.
        // indentString keeps zero and negative depths from reaching this method.
        return new String(new char[pDepth]).replace("\0", "\t");
    }
    
    public synchronized void logException(final Throwable pEx, final StackTraceElement pStack, final int pDepth)
    {
        if (areExceptionsLogged())
        {
            try (LogWriter writer = open())
            {
                final PrintWriter out = writer.getPrintWriter();
                
                // Only a top-level call writes the header, so nested calls at depth 1 or more
                // appear under an earlier header. The leading newline separates the entry from the
                // preceding output.
                if (pDepth == 0)
                {
                    out.println(indentString("\nException (" + getDate() + "):", pDepth));
                }
                // The trace is indented one level deeper than its header.
                out.println(generateStackTraceFor(pEx, pDepth + 1));
                
                // The catch site is optional; when it is given, it is written as class.method and
                // line number.
                if (pStack != null)
                {
                    out.println(indentString(String.format("Caught by: %s.%s : line %d", pStack.getClassName(), pStack.getMethodName(), pStack.getLineNumber()), pDepth + 1));
                }
            }
        }
    }
    
    private String generateStackTraceFor(final Throwable pEx, final int pDepth)
    {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        pEx.printStackTrace(pw);
        
        // println adds its own line end, so trimming the last character avoids a blank line after
        // each trace.
        final String stackTrace = sw.toString();
        // Drop the trailing line separator character
        return indentString(stackTrace.substring(0, stackTrace.length() - 1), pDepth);
    }
    
    /**
     * Amounts below 1 return the text unchanged. Otherwise a string of pAmount tabs is passed to
     * Padder.padLeft.
     */
    private static String indentString(final String pStr, final int pAmount)
    {
        if (pAmount < 1)
        {
            return pStr;
        }
        
        return Padder.padLeft(pStr, createIndent(pAmount));
    }
    
    private String getDate()
    {
        return fDateFormat.format(new Date());
    }
}

/*
 * Runs a MATLAB function by name through the MVM executor, waits for its result and reports the
 * outcome to a CommandStatus. execute submits an feval request whose output and error streams go
 * to the status panes. It then checks for a fatal error string and a subclass success test before
 * scheduling handleResult on the Swing event thread. Execution errors print the MATLAB message and
 * stack as clickable lines. When an environment variable names a file at class load, execute logs
 * each call's result, cancellation or error to one shared static log.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Array;

import javax.swing.SwingUtilities;

/**
 * Base class for commands that make asynchronous calls into MVM.
 */
public class FevalCommand implements Command
{
    private final String  fLabel;
    private final String  fFunction;
    private final Object[] fArguments;
    private       int     fOutputCount;
    private       int     fFatalErrorIndex;
    private       boolean fCanceled;

    /**
     * Shared by all instances and stays null unless the static block opens a file; each log method
     * checks for null first and locks on it, so entries from concurrent commands don't interleave.
     */
    private static PrintWriter sLog = null;
    static
    {
        // When this environment variable names a file, all FEVAL command
        // inputs and outputs are logged to it.
        try
        {
            final String LOG_FILE_VAR_NAME = "___MATLAB_CODER_F2F_LOG_FILE";

            // If the variable is unset, sLog stays null; any failure opening the file is swallowed
            // so class loading still succeeds.
            if (System.getenv(LOG_FILE_VAR_NAME) != null)
                sLog = new PrintWriter(new FileWriter(System.getenv(LOG_FILE_VAR_NAME)));
        }
        catch (Throwable t)
        {
            // Ignore
        }
    }

    public FevalCommand(String label, String function, Object... args)
    {
        fFunction = function;
        fLabel = label;
        // The array is copied, so the caller refilling its own array later doesn't change what is
        // sent; the element objects themselves are shared.
        fArguments = args.clone();

        // By default, expect a single output
        fOutputCount = 1;
        // -1 turns the fatal-error check off; a non-negative value names the output that holds an
        // error string.
        fFatalErrorIndex = -1;
    }

    /**
     * Read by execute when it builds the request, so it must be set before execute; it also
     * decides how checkForFatalErrorMessage reads the result.
     */
    public void setOutputCount(int count)
    {
        fOutputCount = count;
    }

    public void setFatalErrorMessageIndex(int index)
    {
        fFatalErrorIndex = index;
    }

    /**
     * Set only by cancel; execute reports an MVM cancellation to the status whether or not this
     * flag is set.
     */
    public boolean wasCanceled()
    {
        return fCanceled;
    }

    @Override
    public void execute(CommandStatus status)
    {
        // Redirect requests for MATLAB output (such as when a command doesn't
        // end with a semicolon) to our output pane, and requests to display
        // to stderr (such as when an error is thrown when no catch block
        // is present) to our error pane.
        final Writer outputWriter = createOutputWriter(status);
        final Writer errorWriter = createErrorWriter(status);

        final Object[] arguments = getArguments();
        final MatlabFevalRequest request = new MatlabFevalRequest(fFunction, fOutputCount,
                                                                  outputWriter, errorWriter,
                                                                  arguments);
        // submit hands the request off, and result.get below blocks the calling thread until
        // MATLAB returns or fails.
        final FutureResult result = MvmContext.get().getExecutor().submit(request);

        try
        {
            final Object data = result.get();
            // The raw result is logged before any checks, so failed checks still leave a log
            // entry.
            logReturn(fFunction, fOutputCount, arguments, data);

            // The fatal-error check runs first and short-circuits, so checkForSuccess only sees
            // results without a fatal message.
            if (checkForFatalErrorMessage(data, status) ||
                !checkForSuccess(data, status))
            {
                status.failed(new CommandExecutionException(this));
            }
            else
            {
                // handleResult runs later on the event dispatch thread, so status.finished is
                // reported before the result is handled.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        handleResult(data);
                    }
                });

                status.finished();
            }
        }
        catch (MvmCancellationException e)
        {
            // Cancellation is logged and reported as canceled rather than failed, and no failure
            // hook runs.
            logCancellation(fFunction, fOutputCount, arguments);

            status.canceled();
        }
        catch (MvmExecutionException e)
        {
            logError(fFunction, fOutputCount, arguments, e);

            // The subclass hook runs first, then the static handler prints the MATLAB error and
            // marks the status failed.
            handleFailure(e);

            handleFailure(this, status, e);
        }
        catch (InterruptedException e)
        {
            logError(fFunction, fOutputCount, arguments, e);

            // An interrupt while waiting on the result is reported as a failure wrapping that
            // exception.
            status.failed(new CommandExecutionException(this, e));
        }
    }

    /**
     * Called once per execute, so an override can supply arguments computed at run time instead of
     * those given to the constructor.
     */
    protected Object[] getArguments()
    {
        return fArguments;
    }

    /**
     * Public and static so other callers can write entries in the same format; does nothing when
     * no log file is open.
     */
    public static void logReturn(String function, int outputCount, Object[] arguments, Object data)
    {
        if (sLog != null)
        {
            synchronized (sLog)
            {
                sLog.println(createLogHeader(function, outputCount, arguments));
                logData(0, data);
                sLog.println();
                sLog.flush();
            }
        }
    }

    public static void logCancellation(String function, int outputCount, Object[] arguments)
    {
        if (sLog != null)
            synchronized (sLog)
            {
                sLog.println(createLogHeader(function, outputCount, arguments) + " canceled");
                sLog.println();
                sLog.flush();
            }
    }

    public static void logError(String function, int outputCount, Object[] arguments,
                                Exception e)
    {
        if (sLog != null)
            synchronized (sLog)
            {
                sLog.println(createLogHeader(function, outputCount, arguments) + " failed:");
                e.printStackTrace(sLog);
                sLog.println();
                sLog.flush();
            }
    }

    /**
     * Builds a line such as "[2] = foo(1, a)" for output count 2, function foo and arguments 1 and
     * "a"; arguments are printed via String.valueOf, so a null prints as null.
     */
    private static String createLogHeader(String function, int outputCount, Object[] arguments)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[" + outputCount + "] = " + function + "(");

        for (int ii = 0; ii < arguments.length; ii++)
        {
            builder.append(arguments[ii]);

            if (ii < arguments.length - 1)
                builder.append(", ");
        }

        builder.append(")");
        return builder.toString();
    }

    /**
     * Recursive, indenting three spaces per level: a String[] holding "x" prints "[String;" and
     * then an indented line String "x"; primitive array names such as "[I" are left unchanged.
     */
    private static void logData(int nesting, Object data)
    {
        for (int ii = 0; ii < nesting; ii++)
            sLog.print("   ");

        if (data == null)
            sLog.println("null");

        else
        {
            String className = data.getClass().getName();
            if (className.startsWith("java.lang."))
                className = className.substring("java.lang.".length());

            else if (className.startsWith("[Ljava.lang."))
                className = "[" + className.substring("[Ljava.lang.".length());

            sLog.print(className);

            if (data.getClass().isArray())
            {
                // An empty array is marked on the same line instead of printing no children.
                if (Array.getLength(data) == 0)
                    sLog.println(" empty");

                else
                {
                    sLog.println();

                    for (int ii = 0; ii < Array.getLength(data); ii++)
                        logData(nesting + 1, Array.get(data, ii));
                }
            }
            else if (data instanceof String)
                sLog.println(" \"" + data + "\"");

            else
                sLog.println(" " + data);
        }
    }

    protected boolean checkForFatalErrorMessage(Object data, CommandStatus status)
    {
        // With one output and index 0, the result itself is the error text and must be a String;
        // null or empty means no error.
        if (fFatalErrorIndex == 0 && fOutputCount == 1)
        {
            if (data != null && !(  (String) data).isEmpty())
            {
                status.printErrorLine((  (String) data));
                return true;
            }
        }
        else if (fFatalErrorIndex >= 0 && data instanceof Object[])
        {
            if (  ( (Object[])  data)[fFatalErrorIndex ] != null &&
                !(  (String)  ((Object[]) data)[fFatalErrorIndex   ]).isEmpty())
            {
                status.printErrorLine((  (String)  ((Object[]) data)[fFatalErrorIndex   ]));
                return true;
            }
        }

        return false;
    }

    /**
     * Default accepts every result; an override returns false to fail the command.
     */
    protected boolean checkForSuccess(Object data, CommandStatus status)
    {
        return true;
    }

    /**
     * Hook for MATLAB execution errors, called before the static handler reports the error;
     * default does nothing.
     */
    protected void handleFailure(MvmExecutionException e)
    {

    }

    /**
     * Called on the Swing thread, only after both checks pass; default does nothing.
     */
    protected void handleResult(Object data)
    {

    }

    /**
     * Marks the command canceled and asks MATLAB to interrupt; the flag is read only through
     * wasCanceled.
     */
    public void cancel()
    {
        fCanceled = true;

        new Matlab().interrupt();
    }

    /**
     * Each write call becomes its own output line; flush and close do nothing because nothing is
     * buffered.
     */
    public static Writer createOutputWriter(final CommandStatus status)
    {
        return new Writer()
        {
            @Override public void write(char[] cbuf, int off, int len) throws IOException
            {
                status.printOutputLine(String.copyValueOf(cbuf, off, len));
            }

            @Override public void flush() throws IOException { }
            @Override public void close() throws IOException { }
        };
    }

    public static Writer createErrorWriter(final CommandStatus status)
    {
        return new Writer()
        {
            @Override public void write(char[] cbuf, int off, int len) throws IOException
            {
                status.printErrorLine(String.copyValueOf(cbuf, off, len));
            }

            @Override public void flush() throws IOException { }
            @Override public void close() throws IOException { }
        };
    }

    public static void handleFailure(Command command, CommandStatus commandStatus,
                                     MvmExecutionException e)
    {
        final MvmException cause = e.getMvmCause();
        final StackTraceElement[] stack = cause.getStackTrace();

        commandStatus.printErrorLine(cause.getLocalizedMessage());

        for (StackTraceElement element : stack)
        {
            commandStatus.printErrorLine(
                "\nError in <a href=\"matlab: opentoline('" +
                element.getFileName() + "'," + element.getLineNumber() + ",0)\">" +
                (element.getClassName().isEmpty() ? "" : element.getClassName() + ">") +
                element.getMethodName() + " at " + element.getLineNumber() + "</a>");
        }

        commandStatus.failed(new CommandExecutionException(command, e));
    }

    @Override
    public String toString()
    {
        // The label passed to the constructor is the display text.
        return fLabel;
    }
}

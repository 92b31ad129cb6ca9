/*
 * A Command that runs one MATLAB function through an MVM feval request and reports through a
 * CommandStatus. In execute, the request is submitted, or a faked output is used instead. The
 * command then waits for the result and checks it for a fatal error message and for success. It
 * finishes by posting handleResult to the Swing event queue, or by routing to handleFailure or
 * handleCancellation. The volatile fCanceled flag is shared with cancel(), which may run on
 * another thread; it also silences console output. Subclasses customize behavior through
 * getArguments, checkForSuccess, handleResult and the two handlers.
 */
package com.mathworks.toolbox.coder.mi;

import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.io.IOException;
import java.io.Writer;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * {@code FevalCommand} is a {@link Command} implementation for running a single MATLAB function via feval.
 */
public class FevalCommand implements Command
{
    // Label describing this command's action (to be displayed to user)
    private final String fLabel;

    // Name of fcn to execute via feval
    private final String fFunction;

    /** Fcn args */
    private final Object[] fArguments;

    /**
     * Printed as an error line on cancellation; null suppresses the message.
     */
    private String fGenericCancelMessage;

    /** Exec-time options */
    private int fOutputCount;
    /**
     * Index of the output that carries a fatal error message; -1, the constructor's value,
     * disables the check.
     */
    private int fFatalErrorIndex;

    /**
     * When non-null, execute returns this value instead of calling the function.
     */
    private Object fFakedOutput;

    /** Flag recording whether command execution has begun or not */
    private boolean fStarted;

    /** Flag recording whether the fcn was interrupted */
    private volatile boolean fCanceled;

    /**
     * Request a Matlab feval with one output.
     */
    public FevalCommand(String label, String function, Object...args)
    {
        fFunction = function;
        fLabel = label;
        // The varargs array is cloned, so later changes by the caller do not affect what is sent.
        fArguments = args != null ? args.clone() : null;
        fOutputCount = 1;
        fFatalErrorIndex = -1;
        setGenericCancelMessage(CoderResources.getString("wfa.fixedpoint.cancel.generic"));
    }

    /**
     * Fake the fcn call; instead of executing fcn, just return data
     * @pre ! started
     */
    public synchronized void fake(Object passedFakeOutput)
    {
        // Checked under the same lock that execute uses to set fStarted, so a fake cannot slip in
        // after execution begins.
        if (fStarted)
            throw new IllegalStateException("Cannot fake a command already submitted for execution");

        fFakedOutput = passedFakeOutput;
    }

    private synchronized boolean isFaking()
    {
        // Faking with null is the same as not faking, so fake(null) leaves the real function call
        // in place.
        return fFakedOutput != null;
    }

    public String getGenericCancelMessage() {
        return fGenericCancelMessage;
    }

    /**
     * Message printed to console in event of user cancellation. To disable this message, either pass null to this
     * method or override {@link #handleCancellation}.
     */
    public void setGenericCancelMessage(String cancelMsg)
    {
        fGenericCancelMessage = cancelMsg;
    }

    public void setOutputCount(int outputCount)
    {
        fOutputCount = outputCount;
    }

    public void setFatalErrorMessageIndex(int fatalErrorIndex)
    {
        fFatalErrorIndex = fatalErrorIndex;
    }

    /**
     * @return true if cancel() has been called, regardless of FevalCommand's state.
     */
    public boolean wasCanceled()
    {
        return fCanceled;
    }

    public void execute(CommandStatus status)
    {
        // fStarted is set first, so any later fake() call fails.
        synchronized(this) { fStarted = true; }

        Writer outputWriter = createOutputWriter(status);
        Writer errorWriter = MatlabRequest.NULL_WRITER;

        Object[] args = getArguments();
        FutureResult futureResult = null;
        // With a fake in place, no request is submitted and futureResult stays null.
        if (! isFaking()) {
            MatlabFevalRequest fevalRequest = new MatlabFevalRequest(fFunction, fOutputCount, outputWriter, errorWriter, args);
            futureResult = MvmContext.get().getExecutor().submit(fevalRequest);
        }
        // The flag is cleared here, after submission, so only a cancel() from this point on is
        // seen by the result checks below.
        fCanceled = false;
        try // after submitting request
        {
            Object result;
            if(isFaking())
                result = fFakedOutput;
            else {
                assert futureResult != null;
                // Blocks until MATLAB returns. Cancellation and execution errors come out of this
                // call as the exceptions caught below.
                result = futureResult.get();
                MatlabInterfaceLogger.logReturn(fFunction, fOutputCount, args, result);
            }
            // The fatal error check runs first, so checkForSuccess is never asked about output
            // that already carries an error message.
            if (! checkForFatalErrorMessage(result, status) &&
                checkForSuccess(result, status)) {
                final Object finalResult = result;
                // handleResult runs later on the Swing event thread, while status.finished() is
                // called right away on this thread, so the result may be handled after the status
                // is already finished.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        handleResult(finalResult);
                    }
                });
                status.finished();
            } else if (! wasCanceled()) {
                handleFailure(result, status, null);
            } else {
                handleCancellation(result, status);
            }
        }
        catch(MvmCancellationException e) {
            MatlabInterfaceLogger.logCancellation(fFunction, fOutputCount, args);
            fCanceled = true;
            handleCancellation(null, status);
        }
        catch(MvmExecutionException e) {
            MatlabInterfaceLogger.logError(fFunction, fOutputCount, args, e);
            handleFailure(null, status, e);
        }
        catch (InterruptedException e) {
            MatlabInterfaceLogger.logError(fFunction, fOutputCount, args, e);
            status.failed(new CommandExecutionException(this, e));
        }
    }

    protected Object[] getArguments()
    {
        return fArguments;
    }

    protected boolean checkForFatalErrorMessage(Object output, CommandStatus status)
    {
        // With one output and index 0, the whole output is the error string. For example,
        // "Overflow" is printed and counts as fatal, while "" or null does not. Otherwise the
        // output must be an array whose element at fFatalErrorIndex is a non-empty String.
        if (fFatalErrorIndex == 0 && fOutputCount == 1) {  //the default case when fcn has error message as only output
            if (output != null && !((String) output).isEmpty()) {
                status.printErrorLine((String) output);
                return true;
            }
        }
        else if (fFatalErrorIndex >= 0 && output instanceof Object[]) {
            Object[] outputArray = (Object [])output;
            if (outputArray.length > fFatalErrorIndex && outputArray[fFatalErrorIndex] != null &&
                    !((String) outputArray[fFatalErrorIndex]).isEmpty()) {
                status.printErrorLine((String) outputArray[fFatalErrorIndex]);
                return true;
            }
        }
        return false;
    }

    protected boolean checkForSuccess(Object output, CommandStatus status)
    {
        return true;
    }

    protected void handleResult(Object /*nullable*/ output)
    {}

    public void cancel()
    {
        // The flag is set before the interrupt, so output arriving afterwards is dropped and the
        // outcome is treated as a cancellation.
        fCanceled = true;

        // Interrupt the running Matlab command via a separate instance of the Matlab class.
        Matlab matlab = new Matlab();
        matlab.interrupt();
    }

    private Writer createOutputWriter(final CommandStatus status)
    {
        class OutputWriter extends Writer
        {
            /**
             * A fixed-size character buffer that accumulates the data arriving through
             * write(char[], int, int). When it holds WRITE_BUFFER_SIZE characters and more data
             * arrives, the buffer is dumped to the CommandStatus instance.
             */
            private char[] fWriteBuffer = new char[WRITE_BUFFER_SIZE];

            private int fWriteHead = 0;

            private static final int WRITE_BUFFER_SIZE = 1024;

            @Override
            public void write(final char[] m, final int off, final int len) throws IOException
            {
                if(wasCanceled())
                    return;
                // Characters are buffered one at a time, and a full buffer is emitted only when
                // another character arrives. For example, 1030 characters emit one 1024-character
                // chunk and leave 6 waiting for flush. Chunks are cut by size, so one
                // printOutputLine call may break in the middle of a line.
                for(int i=0; i < len; i++) {
                    if(fWriteHead >= WRITE_BUFFER_SIZE)
                        emitBuffer();
                    fWriteBuffer[fWriteHead++] = m[off + i];
                }
            }

            private void emitBuffer()
            {
                // An empty buffer emits nothing, so repeated flushes do not print empty lines.
                if(fWriteHead > 0) {
                    status.printOutputLine(String.copyValueOf(fWriteBuffer, 0, fWriteHead));
                    fWriteHead = 0;
                }
            }

            @Override
            public void flush() throws IOException
            {
                emitBuffer();
            }

            /**
             * Closing does not emit buffered text; only flush does.
             */
            @Override
            public void close() throws IOException
            {}
        }
        return new OutputWriter();
    }

    private Writer createErrorWriter(final CommandStatus status)
    {
        class ErrorWriter extends Writer
        {
            @Override
            public void write(char[] cbuf, int off, int len) throws IOException
            {
                // Each write call becomes one error line, and writes are dropped once the command
                // is canceled.
                if(status != null && !wasCanceled())
                    status.printErrorLine(String.copyValueOf(cbuf, off, len));
            }

            @Override
            public void flush() throws IOException
            {
            }

            @Override
            public void close() throws IOException
            {
            }
        }
        return new ErrorWriter();
    }

    protected void handleCancellation(Object /*nullable*/ output, CommandStatus status)
    {
        // Override this method, or set a null message, to change what is printed on cancellation.
        if (getGenericCancelMessage() != null) {
            status.printErrorLine(getGenericCancelMessage());
        }
        status.canceled();
    }

    protected void handleFailure(Object /*nullable*/ output, CommandStatus status, @Nullable MvmExecutionException exception)
    {
        // Without an exception, for example when checkForSuccess returned false, the status fails
        // with no cause and nothing is printed.
        if(exception == null) {
            status.failed(new CommandExecutionException(this));
            return;
        }
        MvmException mvmCause = exception.getMvmCause();
        StackTraceElement[] stackTraceElements = mvmCause.getStackTrace();
        status.printErrorLine(mvmCause.getLocalizedMessage());
        for(StackTraceElement element : stackTraceElements) {
            status.printErrorLine("\nError in <a href=\"matlab: opentoline('" + element.getFileName() + "'," +
                             element.getLineNumber() + ",0)\">" +
                             (element.getClassName().isEmpty() ? "" : element.getClassName() + '>') +
                             element.getMethodName() + " at " + element.getLineNumber() + "</a>");
        }
        status.failed(new CommandExecutionException(this, exception));
    }

    //overrides

    @Override
    public String toString() {
        return fLabel;
    }
}

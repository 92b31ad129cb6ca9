/*
 * Fluent base for a command that runs in MATLAB through the executor of the current MvmContext.
 * Subclasses pass their own type as U and implement getThis, so setters return the concrete type,
 * and createMatlabRequest, which reads the writers kept here. Each run method builds a fresh
 * request from the settings current at that moment, submits it, then either blocks through Sync or
 * attaches an Async that hands the outcome to a ResultHandler.
 */
package com.mathworks.toolbox.distcomp.util.mvm;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mvm.exec.MvmExecutionException;

import java.io.Writer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Base class for synchronous or asynchronous evaluation of MATLAB code in an MVM.
 */
abstract class AbstractMatlabCmd<T, U extends AbstractMatlabCmd<T, U>>
{
    /**
     * Null constant that showOutput installs as both writers in place of the discarding defaults.
     */
    private static final Writer COMMAND_WINDOW_WRITER = null;
    private Writer fOutputWriter = MatlabRequest.NULL_WRITER;
    private Writer fErrorWriter = MatlabRequest.NULL_WRITER;
    private DequeueMode fDequeueMode = DequeueMode.PROMPT;


    public void setDequeueMode(DequeueMode dequeueMode) {
        this.fDequeueMode = dequeueMode;
    }


    public U showOutput() {
        return withOutputWriter(COMMAND_WINDOW_WRITER).withErrorWriter(COMMAND_WINDOW_WRITER);
    }

    /**
     * Sets the output for the command. Output is discarded by default
     * @param outputWriter an output Writer
     * @return this command.
     */
    public U withOutputWriter(final Writer outputWriter) {
        fOutputWriter = outputWriter;
        return getThis();
    }


    /**
     * Sets the error writer.
     * @param errorWriter an error Writer
     * @return this command.
     */
    public U withErrorWriter(final Writer errorWriter) {
        fErrorWriter = errorWriter;
        return getThis();
    }

    Writer getOutputWriter() {
        return fOutputWriter;
    }

    Writer getErrorWriter() {
        return fErrorWriter;
    }

    /**
     * Submits first, then registers the handler; the same FutureResult is returned so the caller
     * may still wait on it.
     */
    public FutureResult<T> runAsync(final ResultHandler<T> resultHandler) {
        final Async<T> async = new Async<>(resultHandler);
        final FutureResult<T> result = submitCmd();
        async.fetch(result);
        return result;
    }

    public FutureResult<T> runAsync() {
        final Async<T> async = new Async<>();
        final FutureResult<T> result = submitCmd();
        async.fetch(result);
        return result;
    }

    public T runSync(final long timeout, final TimeUnit timeUnit)
            throws TimeoutException, InterruptedException, MvmExecutionException {
        // Blocks up to the given time, then throws TimeoutException; a timeout of zero or less
        // waits without limit.
        return new Sync<T>(timeout, timeUnit).fetch(submitCmd());
    }

    public T runSync()
            throws TimeoutException, InterruptedException, MvmExecutionException {
        return new Sync<T>().fetch(submitCmd());
    }

    /**
     * The dequeue mode and the "parallel" string travel with every submission, and the executor is
     * looked up anew on each run.
     */
    private FutureResult<T> submitCmd() {
        return MvmContext.get().getExecutor().submit(
                createMatlabRequest(),
                fDequeueMode, "parallel");
    }

    protected abstract U getThis();
    protected abstract MatlabRequest<T> createMatlabRequest();
}

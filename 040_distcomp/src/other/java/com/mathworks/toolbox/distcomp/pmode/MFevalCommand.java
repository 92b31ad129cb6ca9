package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.concurrent.Future;

import org.jetbrains.annotations.Nullable;

/**
 * Command to call a function using feval, returning results to the client
 * The feval is performed in the call to dispatch, so the content of this class
 * is simply the function and arguments to send to feval
 * 
 * Clients should note that the console output resulting from the dispatch of this command
 * is not returned to the client by default.  To return console output,
 * use the four-argument MFevalCommand constructor with ConsoleOutput.Return as the final argument.
 */
class MFevalCommand extends MDispatchableCommand {

    private static final long serialVersionUID = 2250409446366676029L;

    private final String        fFunction;
    private final Object[]      fInputArguments;
    private final int           fNlhs;
    // Console output is discarded by default.
    private final ConsoleOutput fConsoleOutput;

    /** How to handle output of this feval. */
    public static enum ConsoleOutput {
        Return, Discard
    }

    /**
     * Create an instance of a command to perform an MFeval
     *
     * @param function The function to call
     * @param inputArguments The input arguments
     * @param nlhs number of left-hand-side return arguments to get
     */
    MFevalCommand(final String function, @Nullable final Object[] inputArguments, final int nlhs) {
        this(function, inputArguments, nlhs, ConsoleOutput.Discard);
    }

    /**
     * Create an instance of a command to perform an MFeval
     *
     * @param function The function to call
     * @param inputArguments The input arguments
     * @param nlhs number of left-hand-side return arguments to get
     * @param consoleOutput How to deal with console output.
     */
    MFevalCommand(final String function, @Nullable final Object[] inputArguments, final int nlhs,
                  final ConsoleOutput consoleOutput) {

        fFunction = function;
        if (inputArguments != null) {
            // Shallow copy: later changes to the caller's array do not alter this command, but the
            // argument objects themselves are shared.
            fInputArguments = Arrays.copyOf(inputArguments, inputArguments.length);
        } else {
            fInputArguments = null;
        }
        fNlhs = nlhs;
        fConsoleOutput = consoleOutput;
    }

    @Override
    public void dispatch(final ReturnGroup returnGroup, final Instance instance,
                         final SessionService session) {
        // This dispatch uses the non-blocking APIs in MATLAB.
        // As a result we return the results as soon as they become ready
        // (potentially some time later than when this call finishes)
        final Writer outputWriter;
        // Only Return builds a sending writer for this command's sequence number; Discard sends
        // all console output to a writer that drops it.
        if (fConsoleOutput == ConsoleOutput.Return) {
            SendingWriterManager sendingWriterManager
                = new SendingWriterManager(returnGroup, getSequenceNumber(), instance);
            outputWriter = sendingWriterManager.getSendingWriter();
        } else {
            outputWriter = MatlabRequest.NULL_WRITER;
        }
        final MVM mvm = MatlabRefStore.getMVMRef();
        // One id per dispatch ties the FEVAL_STARTED and FEVAL_COMPLETED profiling events of this
        // call together.
        final long matlabInvocationId = MatlabRefStore.getNextMatlabInvocationId();

        // Callback to happen when future is completed
        FutureWaiter.OnFutureCompletion<Object> onFevalCompletion
            = new FutureWaiter.OnFutureCompletion<Object>() {
                @Override
                public void run(final Object result, final Exception error) {
                    // Ensure that the outputWriter is closed; errors while
                    // closing it are ignored.
                    try {
                        // Closed first, so the writer is released even if building or returning
                        // the result throws.
                        outputWriter.close();
                    } catch(IOException e) {
                        // Nothing we can do here
                    }
                    FevalResult returnToClient = null;
                    try {
                        // buildResult is overridable, so subclasses choose the result type; error
                        // and result come straight from the completed future.
                        returnToClient = buildResult(error, result, fNlhs, getSequenceNumber());
                        returnGroup.returnTo(getSourceProcess(), returnToClient);

                        // Reached only if returnTo did not throw.
                        session.getProfilingListener().matlabEvent(
                                SessionProfilingListener.MatlabEventType.FEVAL_COMPLETED,
                                matlabInvocationId, fFunction);
                    } finally {
                        // Null only when buildResult threw. Otherwise the result is disposed even
                        // if returning it or the profiling call fails.
                        if (returnToClient != null) {
                            returnToClient.dispose();
                        }
                    }
                }
            };

        session.getProfilingListener().matlabEvent(
                SessionProfilingListener.MatlabEventType.FEVAL_STARTED, matlabInvocationId,
                fFunction);

        FutureWaiter fw = session.getFutureWaiter();
        // The same writer receives both the output and the error stream. submit does not wait for
        // MATLAB.
        Future<Object> fevalFuture = mvm.getExecutor().submit(
                new MatlabFevalRequest(fFunction, fNlhs, outputWriter, outputWriter,
                        getInputArguments()));
        // dispatch returns here; the callback runs later, once the feval future completes.
        fw.waitAndTrigger(fevalFuture, onFevalCompletion);
    }

    /**
     * Builds the return object encapsulating the output of the feval.
     * 
     * @param error The error encountered during computation.
     * @param result The result of the computation.
     * @param nlhs The number of outputs expected.
     * @param sequenceNumber The sequence number for the command.
     * @return The result object.
     */
    protected FevalResult buildResult(final Exception error, final Object result, final int nlhs,
                                      final long sequenceNumber) {
        return new FevalSmallDataResult(error, result, nlhs, sequenceNumber);
    }

    /**
     * @return The function arguments for the feval.
     */
    protected Object[] getInputArguments() {
        // Null when the command was built with null arguments.
        return fInputArguments;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName());

        Object[] inputArgs = getInputArguments();
        // Null arguments are shown as zero inputs.
        int inputNargIn = 0;
        if (inputArgs != null) {
            inputNargIn = inputArgs.length;
        }
        sb.append("{");
        // Example: function "foo", nlhs 2, three inputs, default output gives
        // "MFevalCommand{[<1:2>] = foo(<1:3>) output: Discard}".
        sb.append("[<1:");
        sb.append(fNlhs);
        sb.append(">] = ");
        sb.append(fFunction);
        sb.append("(<1:");

        sb.append(inputNargIn);
        sb.append(">)");

        sb.append(" output: ");
        sb.append(fConsoleOutput);

        sb.append("}");

        return sb.toString();
    }

}

package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.Writer;

/**
 * Lightweight command to feval a M-function on the lab.
 */
public class MFevalCommand extends MDispatchableCommand {

    /** Function name that will be evaled on the lab. */
    private final String fFunction; 
    /** Arguments to pass to the evaled function. */
    private final Object[] fInputArguments;
    /** Number of arguments to capture as an output from the evaled function. */
    private final int fNlhs;
    /** Indicates whether console output should be returned to the client. */
    private final ConsoleOutput fConsoleOutput;
    
    /**
     * Selects the writer that receives both standard and error output from the evaluation.
     */
    enum ConsoleOutput {
        /** Return console output to the client. */
        Return,
        /** Discard console output. */
        Discard
    }
    
    /**
     * Creates a new MFevalCommand command.
     * @param function The function to evaluate on the lab with the indicated 
     *                  input arguments.
     * @param inputArguments Arguments to pass to the evaluated function.
     * @param nlhs Number of arguments to capture as a result of the evaluating
     *              the indicated function.
     */
    public MFevalCommand(String function, Object[] inputArguments, int nlhs) {
        this(function, inputArguments, nlhs, ConsoleOutput.Discard);
    }

    public MFevalCommand(String function, Object[] inputArguments, int nlhs, 
                         ConsoleOutput consoleOutput) {
        fFunction = function;
        fInputArguments = inputArguments;
        fNlhs = nlhs;
        fConsoleOutput = consoleOutput;
    }
    
    /**
     * Runs on the lab. The evaluation is submitted asynchronously and this method returns before
     * it finishes; the callback sends the result.
     */
    @Override
    public void dispatch(final ReturnGroup returnGroup, Instance sourceProc, 
                         Session session) {
        Writer outWriter;
        if (fConsoleOutput == ConsoleOutput.Return) {
            // Output is sent back to sourceProc tagged with this command's sequence number as it
            // is written.
            SendingWriterManager swm 
            = new SendingWriterManager(returnGroup, getSequenceNumber(),
                                       sourceProc);
            outWriter = swm.getSendingWriter();
        } else {
            outWriter = SendingWriterManager.getNullWriter();
        }
        
        MVM mvm = MatlabRefStore.getMVMRef();
        
        // Build the callback that runs once the evaluation has finished.
        FutureWaiter.OnFutureCompletion callback = new FutureWaiter.OnFutureCompletion() {
            @Override
            public void run(Object finalValue, Exception exception) {
                
                // Create an eval result, then send it back to the requestor.
                FevalResult result = buildResult(exception, finalValue, fNlhs,
                                                 getSequenceNumber());
                returnGroup.returnTo(getSourceProcess(), result);

                // Now that the result has been sent back, release it.
                result.dispose();

            }
        };
        
        FutureWaiter futureWaiter = session.getFutureWaiter();
        // The same writer serves as both the output and the error writer, so both streams follow
        // fConsoleOutput.
        FutureResult<Object> future = mvm.getExecutor().submit(
                new MatlabFevalRequest(fFunction, fNlhs, outWriter, outWriter,
                                       getInputArguments()));
        futureWaiter.waitAndTrigger(future, callback);
    }
    
    /**
     * This method allows subclasses to customize what kind of result object
     * gets created.
     * @param exception The exception raised by the evaluation, if any.
     * @param finalValue The value returned by the evaluation.
     * @param nlhs The number of output arguments.
     * @param sequenceNumber The sequence number of the command.
     * @return The result to send back to the requestor.
     */
    protected FevalResult buildResult(Exception exception, Object finalValue,
                                      int nlhs, long sequenceNumber) {
        return new FevalResult(exception, finalValue, nlhs, sequenceNumber);
    }
    
    /** 
     * This method allows subclasses to customize the input arguments.
     * @return The input arguments to pass to the evaluated function.
     */
    protected Object[] getInputArguments() {
        return fInputArguments;
    }
}

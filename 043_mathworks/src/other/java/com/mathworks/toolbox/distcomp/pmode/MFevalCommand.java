/*
 * Runs a MATLAB function call on the receiving process and sends the result back to the requester
 * through the supplied return group. dispatch stores the return group and starts feval
 * asynchronously. When console output is requested, dispatch first attaches this command as an
 * output listener so console text streams back while the call runs. The completion observer
 * detaches the listener, builds a result and returns it. Subclasses change the argument source and
 * result type through getInputArguments and buildResult.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

public class MFevalCommand extends MDispatchableCommand implements
        MatlabOutputWriters.MatlabOutputListener {

    enum ConsoleOutput { Return, Discard }
    
    private final String fFunction;
    private final Object[] fInputArguments;
    private final int fnlhs;
    private final ConsoleOutput fConsoleOutput;
    
    /**
     * Set by dispatch and read by the output callbacks; it is transient, so default serialization
     * does not carry it.
     */
    protected transient ReturnGroup fReturnGroup;

    public MFevalCommand(String function, Object[] inputArguments, int nlhs) {
        fFunction = function;
        fInputArguments = inputArguments;
        fnlhs = nlhs;
        // By default, console output is not sent back.
        fConsoleOutput = ConsoleOutput.Discard;
    }

    public MFevalCommand(String function, Object[] inputArguments, int nlhs,
            ConsoleOutput consoleOutput) {
        fFunction = function;
        fInputArguments = inputArguments;
        fnlhs = nlhs;
        fConsoleOutput = consoleOutput;
    }
    
    public void dispatch(final ReturnGroup returnGroup,
            final ProcessInstance sourceProcess,
            final Session session) {

        fReturnGroup = returnGroup;
        MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();

        CompletionObserver observer = new CompletionObserver() {
            public void completed(int exitStatus, Object returnObject) {
                if (fConsoleOutput == ConsoleOutput.Return) {
                    // Flush before detaching, so any text still buffered from this call reaches
                    // the requester ahead of the result.
                    MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();
                    MatlabOutputWriters.getInstance().removeOutputListener(MFevalCommand.this);
                }
                FevalResult fevalResult = buildResult(exitStatus, returnObject, fnlhs, getSequenceNumber());
                returnGroup.returnTo(getSourceProcess(), fevalResult);
                fevalResult.dispose();
            }
        };

        if (fConsoleOutput == ConsoleOutput.Return) {
            // Flush first, so text left from earlier work goes out before this command starts
            // listening.
            MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();
            MatlabOutputWriters.getInstance().addOutputListener(this);
            matlabRef.fevalConsoleOutput(fFunction, getInputArguments(), fnlhs, observer);
        } else {
            matlabRef.feval(fFunction, getInputArguments(), fnlhs, observer);
        }
    }

    protected FevalResult buildResult(int exitStatus, Object returnObject,
            int nlhs, long sequenceNumber) {
        return new FevalResult(exitStatus, returnObject, nlhs, sequenceNumber);
    }

    protected Object[] getInputArguments() {
        return fInputArguments;
    }

    public void stdout(String outString) {
        sendCommandOutput(outString);
    }

    public void stderr(String errString) {
        sendCommandOutput(errString);
    }

    private void sendCommandOutput(final String outString) {
        assert fReturnGroup != null : "Unable to return command output if the return group is null";
        MatlabOutputWriters.returnCommandOutput(outString, fReturnGroup,
                getSequenceNumber(), getSourceProcess());
    }

}

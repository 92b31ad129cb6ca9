package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/**
 * Executes given MEvalCommand's in the Client JVM.  It is only expected
 * that eval() will be called for the lifetime of the Client JVM.
 */
class ClientMExecutorImpl extends MExecutorImpl {

    /**
     * Fetched once at construction, so MatlabRefStore must already hold the reference when this
     * object is created.
     */
    private MatlabMCR fMCR;
    private boolean fIsAlive;

    public ClientMExecutorImpl() {
        fMCR = MatlabRefStore.getMatlabRef();
        fIsAlive = true;
    }

    /**
     * Evaluates the given MEvalCommand.
     *
     * @param eval - the command holding the M source to execute.
     */
    public synchronized void eval(MEvalCommand eval) {
        // Synchronized, so commands reach MATLAB one at a time. The asserts fire only with
        // assertions enabled; without them, eval still runs after destroy.
        assert fIsAlive : "Received acommand to evaluate after destroy.";
        assert eval != null && eval.fCommand != null : 
                    "Command and command string must not be null.";
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, 
                "Evaluating the command " + eval.getSequenceNumber() + 
                " '" + eval.fCommand + "'");
        fMCR.evalConsoleOutput(eval.fCommand);
    }

    /**
     * Interrupts the currently running MInteractiveEvalCommand.
     */
    public synchronized void interrupt(MInteractiveInterrupt comm) {
        assert fIsAlive : "Received an interrupt request after destroy.";
        // Apart from the asserts this method does nothing.
        assert false :  "The Client interface does not expose an interrupt method.";
    }

    /**
     * Destroys self; should be called only once.
     */
    public synchronized void destroy() {
        assert fIsAlive : "Destroy method called more than once.";
        // Only clears the flag; fMCR is kept.
        fIsAlive = false;
    }
}

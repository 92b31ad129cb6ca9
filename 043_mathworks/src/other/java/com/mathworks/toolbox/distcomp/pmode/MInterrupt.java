/*
 * Interrupts MATLAB on the receiving process and, once the interrupt completes, sends an
 * MInterruptResult carrying the raw status and this command's sequence number back to the source.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

public class MInterrupt extends MDispatchableCommand {
    @Override
    public void dispatch(final ReturnGroup returnGroup, final ProcessInstance sourceProc,
                         final Session session) {
        DebugUtils.interruptMatlabClearDebugStateUseMwmpi(new CompletionObserver() {
            public void completed(int normaliseMatlabStatus, Object returnObject) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO,
                        "Interrupt successfully completed, returning to: " + sourceProc);
                MInterruptResult iResult = new MInterruptResult(normaliseMatlabStatus, getSequenceNumber());
                // The reply goes to getSourceProcess(), while the log line names the sourceProc
                // argument.
                returnGroup.returnTo(getSourceProcess(), iResult);
            }
        });
    }
}

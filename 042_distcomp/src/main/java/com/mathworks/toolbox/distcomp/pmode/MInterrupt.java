/*
 * Interrupts the local MATLAB and clears its debug state. Once that completes, it sends an
 * MInterruptResult, carrying the completion's return type and this command's sequence number, back
 * to the process that sent the command.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

/**
 * MInterrupt sends an interrupt to a MATLAB.
 */
public class MInterrupt extends MDispatchableCommand {

    @Override
    public void dispatch(final ReturnGroup returnGroup, final Instance sourceProc, 
                         Session session) {
        // The reply is sent only from this callback, so the sender hears nothing until the
        // interrupt completes. LabsImpl reads the return type as a raw status.
        CompletionObserver callback = new CompletionObserver() {
            public void completed(int returnType, Object result) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Interrupt successfully completed, returning to: " 
                           + sourceProc);
                
                MInterruptResult fallbackEvalResult = new MInterruptResult(returnType, getSequenceNumber());
                returnGroup.returnTo(getSourceProcess(), fallbackEvalResult);
            }
        };

        // Interrupt and clear the MATLAB of its debug state.
        DebugUtils.interruptMatlabClearDebugStateUseMwmpi(callback);
    }
    
}

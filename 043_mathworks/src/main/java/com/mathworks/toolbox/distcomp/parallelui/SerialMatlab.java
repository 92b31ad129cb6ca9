/*
 * Presents the single local MATLAB session as a one-lab Labs pool. The constructor registers a
 * listener with MLExecuteServices, and cleanup removes it. eval sends the command to
 * MLExecuteServices and keeps its observer. Every later execution event is passed to that last
 * observer as a raw status for lab 1. Each interrupt variant calls Matlab.interrupt and ignores
 * the observer argument.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import javax.swing.event.ChangeEvent;

class SerialMatlab implements Labs
{
    private Matlab fMatlab;
    private MLExecutionListener fExecutionListener;
    private LabsCompletionObserver fLastObserver;

    
    SerialMatlab()
    {
        fMatlab = new Matlab();
        fExecutionListener = new LocalExecutionListener();
        MLExecuteServices.addMLExecutionListener(fExecutionListener);
    }

    /**
     * Must be called when the instance is dropped, because the listener stays registered with the
     * static service until then.
     */
    void cleanup()
    {
        MLExecuteServices.removeMLExecutionListener(fExecutionListener);
    }

    public int getNumLabs()
    {
        return 1;
    }
    
    public void interrupt()
    {
        fMatlab.interrupt();
    }

    public void interruptAndRemovePendingCommands() { interrupt(); }
    public void interrupt(LabsCompletionObserver observer) { interrupt(); }
    public void interruptAndRemovePendingCommands(LabsCompletionObserver observer) { interrupt(); }

    public void eval(String s, LabsCompletionObserver observer)
    {
        // Replaces any earlier observer, so only the most recent eval hears status events.
        fLastObserver = observer;
        MLExecuteServices.executeCommand(s);
    }


    private class LocalExecutionListener implements MLExecutionListener
    {
        
        public void stateChanged(ChangeEvent ce)
        {
            MLExecutionEvent event = (MLExecutionEvent) ce;
            
            if (fLastObserver != null)
                fLastObserver.handleExecStatus(event.getRawStatus(), ProcessInstance.getLabInstance(1));
        }
    }
}

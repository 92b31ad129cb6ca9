package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

/**
 * Java connectivity into the "local" Engine
 */
class SerialMatlab implements Labs {

    private Matlab fMatlab = new Matlab();
    // The most recent observer callback
    private LabsCompletionObserver fLastObserver;
    // We can always provide this one instance
    private List<ProcessInstance> fLabInstances;
    // Listener to allow for notification of completion
    private MLExecutionListener fExecutionListener = new LocalExecutionListener();
    // The "local" lab is lab 1, as observers read a lab index from each status
    private final ProcessInstance fLocalInstance = ProcessInstance.getLabInstance(1);

    /**
     * The listener is registered here and stays registered until cleanup() is called.
     */
    SerialMatlab() {
        // Set up the lab instance
        fLabInstances = new ArrayList<ProcessInstance>();
        fLabInstances.add(fLocalInstance);

        MLExecuteServices.addMLExecutionListener(fExecutionListener);
    }

    void cleanup() {
        MLExecuteServices.removeMLExecutionListener(fExecutionListener);
    }

    /** {@inheritDoc} */
    public List<ProcessInstance> getLabInstances() {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<ProcessInstance>(fLabInstances);
    }

    /** {@inheritDoc} */
    public int getNumLabs() {
        // Always 1.
        return fLabInstances.size();
    }

    /** {@inheritDoc} */
    public void interrupt() {
        fMatlab.interrupt();
    }

    /** {@inheritDoc} */
    public void interruptAndRemovePendingCommands() {
        // Every interrupt variant only interrupts. None of them notifies an observer.
        interrupt();
    }

    /** {@inheritDoc} */
    public void interrupt(LabsCompletionObserver labsCompletionObserver) {
        interrupt();
    }

    /** {@inheritDoc} */
    public void interruptAndRemovePendingCommands(final LabsCompletionObserver labsCompletionObserver) {
        interrupt();
    }

    /** {@inheritDoc} */
    public void eval(final String buffer, final LabsCompletionObserver observer) {
        // Only the most recent observer is kept. A second eval before the first completes sends
        // later statuses to the second observer.
        fLastObserver = observer;
        MLExecuteServices.executeCommand(buffer);
    }

    private class LocalExecutionListener implements MLExecutionListener {
        /**
         * Every execution event goes to the last observer, including events from commands not
         * started through eval. It is reported as coming from the local instance, lab 1.
         */
        public void stateChanged(ChangeEvent ce) {
            final MLExecutionEvent e = (MLExecutionEvent) ce;
            // Notify the last observer of its completion
            if (fLastObserver != null) {
                fLastObserver.handleExecStatus(e.getRawStatus(), fLocalInstance);
            }
        }
    }

}

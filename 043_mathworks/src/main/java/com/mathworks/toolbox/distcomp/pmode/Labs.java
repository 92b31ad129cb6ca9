package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.Arrays;
import java.util.List;

/**
 * The interface for the parallel M code laboratories that are used to perform tasks on lab.  
 * This is the public-facing interface through which M code and interrupt requests are sent to the labs.
 */
public interface Labs {
    /**
     * Perform M code on the labs.  The completion observer receives the console output
     * and execution status from each lab, so the caller knows which lab gave what.
     * 
     * Evaluation requests are queued if the labs are already busy and processed in order of arrival.
     * 
     * @param mcode
     * @param observer
     */
    public void eval(String mcode, LabsCompletionObserver observer);

    /**
     * Interrupt the currently running evaluation.
     */
    public void interrupt();
    
    /**
     * Interrupt the currently running evaluation and signal an observer when it is done.
     * 
     * @param observer
     */
    public void interrupt(LabsCompletionObserver observer);
    
    /**
     * Interrupt the currently running evaluation and remove any evaluation requests that
     * are pending.  The interrupt will operate as described above.
     */
    public void interruptAndRemovePendingCommands();
        
    /**
     * This is the same as the above interrupt method with the ability to register an observer
     * for the purposes of getting an exec status.
     * 
     * @param observer
     */
    public void interruptAndRemovePendingCommands(LabsCompletionObserver observer);
    
    /**
     * Get the number of labs.
     * 
     * @return the number of labs.
     */
    public int getNumLabs();

    /**
     * Get the process instances of the labs, lab 1 first.
     *
     * @return the labs' process instances.
     */
    public default List<ProcessInstance> getLabInstances() {
        return Arrays.asList(ProcessInstance.getAllLabs(getNumLabs()));
    }
}

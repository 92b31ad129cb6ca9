/*
 * Tracks a command run on a fixed number of labs: each exec status counts down a latch that
 * waitForCompletion blocks on, while each output string goes either to standard output or to a
 * DrainableOutput covering all labs.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RunOnAllCompletionObserver implements LabsCompletionObserver  {   

    /**
     * Starts at numLabs and drops by one per status, whatever its value or lab, so two statuses
     * from one lab count twice.
     */
    private final CountDownLatch fNumLabsFinished;
    
    private final boolean fUseDrainableOutput;
    
    private final DrainableOutput fDrainableOutput; 
    
    public RunOnAllCompletionObserver(int numLabs) {
        this(numLabs, false);
    }
    
    public RunOnAllCompletionObserver(int numLabs, boolean useDrainableOutput) {
        fNumLabsFinished = new CountDownLatch(numLabs);
        fUseDrainableOutput = useDrainableOutput;
        if (fUseDrainableOutput) {
            fDrainableOutput = new DrainableOutputImpl(ProcessInstance.getAllLabs(numLabs), false);
        } else {
            fDrainableOutput = null;
        }
    }
    
    /**
     * Returns false if the timeout passes before every count arrives.
     */
    public boolean waitForCompletion(long timeout, TimeUnit unit) throws InterruptedException {
        return fNumLabsFinished.await(timeout, unit);
    }
    
    public void handleOutput(String output, ProcessInstance labID) {
        if (fUseDrainableOutput) {
            fDrainableOutput.addOutput(labID,  new String[] { output });
        } else {
            System.out.print(output);
        }
    }
    
    public void handleExecStatus(int status, ProcessInstance labID) {
       fNumLabsFinished.countDown();
    }


    /**
     * Null unless the observer was built with useDrainableOutput set to true.
     */
    public DrainableOutput getDrainableOutput() {
        return fDrainableOutput;
    }

}

/*
 * Counts labs as they finish a run and prints their output as it arrives. Each exec status report
 * counts a latch down once, whatever the status. waitForCompletion returns true once numLabs
 * reports have arrived, or false if the timeout passes first.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RunOnAllCompletionObserver implements LabsCompletionObserver {
    private CountDownLatch fNumLabsFinished;

    public RunOnAllCompletionObserver(int numLabs) {
        fNumLabsFinished = new CountDownLatch(numLabs);
    }

    public boolean waitForCompletion(long timeout, TimeUnit timeUnit)
            throws InterruptedException {
        return fNumLabsFinished.await(timeout, timeUnit);
    }

    public void handleOutput(String output, ProcessInstance lab) {
        System.out.print(output);
    }

    public void handleExecStatus(int status, ProcessInstance lab) {
        fNumLabsFinished.countDown();
    }
}

/*
 * Waits for one remote evaluation result and frees that result once it has both arrived and been
 * disposed. A one-count latch is released by whichever comes first: completed with a FevalResult,
 * aborted, or an empty returner list. await reports whether the latch has been released. The
 * result's own dispose runs only when the result has arrived and dispose was called, in either
 * order. fFreed ensures that happens at most once, and it is also set by abort or an empty
 * returner list, where there is no result to free.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleRemoteEvaluationObserver implements RoleMessageObserver {
    private FevalResult fResult = null;
    private final CountDownLatch fLatch = new CountDownLatch(1);
    private final AtomicBoolean fDisposed = new AtomicBoolean(false);
    private boolean fFreed = false;
    
    public final synchronized void completed(ReturnMessage message, ProcessInstance instance) {
        // Messages of any other type are ignored and leave the latch unchanged.
        if (message instanceof FevalResult) {
            fResult = (FevalResult)message;
            fLatch.countDown();
            disposeResultIfReceivedAndDisposed();
        }
    }

    public synchronized void aborted(long seqNbr, ProcessInstance instance) {
        fLatch.countDown();
        fFreed = true;
    }

    public synchronized void expectReturnsFrom(long sequenceNumber, List<ProcessInstance> returners) {
        final int nbrReturners = returners.size();
        assert nbrReturners == 0 || nbrReturners == 1;
        // With no returners no result will come, so the latch is released and fFreed marks that
        // there is nothing to dispose.
        if (nbrReturners == 0) {
            fLatch.countDown();
            fFreed = true;
        }
    }
    
    private synchronized void disposeResultIfReceivedAndDisposed() {
        // A zero timeout only polls the latch; after aborted or an empty returner list the latch
        // is also open, but fFreed is already true then, so no dispose of a null result is
        // attempted.
        if (await(0, TimeUnit.SECONDS) && fDisposed.get() && !fFreed) {
            assert fResult != null : "Didn't have result to dispose";
            fResult.dispose();
            fFreed = true;
        }
    }
    
    public final void dispose() {
        // The flag is set before the check, so a result that arrives later is still disposed from
        // completed.
        fDisposed.set(true);
        disposeResultIfReceivedAndDisposed();
    }
    
    public final boolean await(long timeout, TimeUnit timeUnit) {
        try {
            return fLatch.await(timeout, timeUnit);
        } catch (InterruptedException ie) {
            // The interrupt status is restored so callers up the stack still see the interruption,
            // and the current latch state is reported.
            Thread.currentThread().interrupt();
            return fLatch.getCount() == 0;
        }
    }
    
    public final synchronized FevalResult getResult() {
        assert fResult != null : "Null result!";
        return fResult;
    }
}

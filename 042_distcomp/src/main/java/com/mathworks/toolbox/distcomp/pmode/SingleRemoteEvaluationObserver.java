package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class implementing RoleMessageObserver that's just used to get a single FevalResult.
 */
public class SingleRemoteEvaluationObserver implements RoleMessageObserver {
    
    private FevalResult fResult = null;
    /**
     * Opens once, on the first FevalResult; after that every await returns true immediately.
     */
    private CountDownLatch fLatch = new CountDownLatch(1);
    private AtomicBoolean fDisposed = new AtomicBoolean(false);
    
    private boolean fFreed = false;
    
    /**
     * Incoming messages completed method, we'll release our lock if we get the right message
     */
    @Override
    public final synchronized void completed(final ReturnMessage aMessageBody, final ProcessInstance aSource) {
        // Any other ReturnMessage type is ignored and leaves the latch closed.
        if (aMessageBody instanceof FevalResult) {
            fResult = (FevalResult) aMessageBody;
            fLatch.countDown();
            // Handles the case where dispose was requested before the result arrived.
            disposeResultIfReceivedAndDisposed();
        }
    }
    
    /**
     * If we had dispose called and have gotten the result then ensure that the result is disposed
     */
    private synchronized void disposeResultIfReceivedAndDisposed() {
        // A zero wait only polls the latch. The result is freed once both it has arrived and
        // dispose was requested, whichever comes second.
        if (await(0, TimeUnit.SECONDS) && fDisposed.get()) {
            assert fResult != null : "Didn't have result to dispose";
            // Both completed and dispose can reach here, so this flag stops a second dispose of
            // the same result.
            if (!fFreed) {
                fResult.dispose();
                fFreed = true;
            }
        }
    }
    
    /**
     * Class is supposed to free the FevalResult
     */
    public final void dispose() {
        fDisposed.set(true);
        disposeResultIfReceivedAndDisposed();
    }
    
    /**
     * Wait for the provided time and return true if the result arrived otherwise return false.
     */
    public final boolean await(final long aTime, final TimeUnit aUnit) {
        try {
            return fLatch.await(aTime, aUnit);
        } catch (InterruptedException aException) {
            // On an interrupt the flag is kept set and the current latch state is reported.
            Thread.currentThread().interrupt();
            return fLatch.getCount() == 0;
        }
    }
    
    /**
     * Get the result
     */
    public final synchronized FevalResult getResult() {
        // Callers should see await return true first; before that the result is null.
        assert fResult != null : "Null result!";
        return fResult;
    }
}

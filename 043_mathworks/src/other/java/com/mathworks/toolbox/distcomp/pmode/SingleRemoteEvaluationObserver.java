/*
 * Holds the single FevalResult that a remote evaluation returns, letting callers block on its
 * arrival with await and read it with getResult. completed and dispose may arrive in either order;
 * whichever comes second frees the result, and only once.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleRemoteEvaluationObserver implements MessageObserver {

    private FevalResult fResult = null;
    private CountDownLatch fLatch = new CountDownLatch( 1 );
    private AtomicBoolean fDisposed = new AtomicBoolean( false );
    private boolean fFreed = false;
    
    public final synchronized void completed( ReturnMessage aMessage, ProcessInstance aProcess ) {
        // Other message types are ignored, so the latch opens only when an FevalResult arrives.
        if ( aMessage instanceof FevalResult ) {
            fResult = (FevalResult)aMessage;
            fLatch.countDown();
            disposeResultIfReceivedAndDisposed();
        }
    }

    private synchronized  void disposeResultIfReceivedAndDisposed() {
        // A zero timeout makes await a non-blocking check that the result has arrived; both that
        // and the dispose request are needed before freeing.
        if ( await( 0, TimeUnit.SECONDS ) && fDisposed.get() ) {
            assert fResult != null : "Didn't have result to dispose";
            // Guards against freeing twice when completed and dispose both reach this point.
            if ( !fFreed ) {
                fResult.dispose();
                fFreed = true;
            }
        }
    }
    
    public final void dispose() {
        fDisposed.set( true );
        disposeResultIfReceivedAndDisposed();
    }

    public final boolean await( long aTimeout, TimeUnit aUnit ) {
        try {
            return fLatch.await( aTimeout, aUnit );
        } catch ( InterruptedException e ) {
            // On an interrupt the flag is kept set and the current latch state is reported.
            Thread.currentThread().interrupt();
            return fLatch.getCount() == 0;
        }
    }

    public final synchronized FevalResult getResult() {
        assert fResult != null : "Null result!";
        return fResult;
    }
    
}

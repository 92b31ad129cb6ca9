/*
 * Collects responders as they report in, along with a list of expected responders that is set
 * once; when that list is known and every expected responder has reported, a one-shot latch opens
 * so that callers of await return true. Responses may arrive before the expected list and are kept
 * until it is set. Both mutators synchronize on the tracker and return whether it is complete
 * after the call. Repeat responses are absorbed by the set.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class ResponseTracker<V> implements Awaitable
{
    private final Set<V> fGotResponse;
    private boolean fGotExpectedResponseList = false;
    private final Set<V> fNeedResponse;
    /**
     * The count is one, so the first countDown releases every current and future waiter, and later
     * countDowns have no further effect.
     */
    private final CountDownLatch fCountDownLatch = new CountDownLatch(1);

    public ResponseTracker()
    {
        fGotResponse = new HashSet<V>();
        fNeedResponse = new HashSet<V>();
    }

    /**
     * Not synchronized, so a waiting thread does not hold the monitor that addResponder needs;
     * returns false if the timeout elapses first.
     */
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return fCountDownLatch.await(timeout, unit);
    }

    /**
     * An empty collection completes the tracker at once, since containsAll of an empty set is
     * true.
     */
    public synchronized boolean setExpectedResponders(Collection<? extends V> responders)
    {
        assert !fGotExpectedResponseList : "setExpectedResponders called multiple times";
        Log.LOGGER.fine("ResponseTracker.setExpectedResponders(" + responders + ")");
        fNeedResponse.addAll(responders);
        fGotExpectedResponseList = true;
        return fireLatchIfComplete();
    }

    public synchronized boolean addResponder(V response)
    {
        Log.LOGGER.fine("ResponseTracker.addResponder(" + response + ")");
        fGotResponse.add(response);
        return fireLatchIfComplete();
    }

    private synchronized boolean fireLatchIfComplete()
    {
        // Example: expected {A, B}; addResponder(A) returns false, addResponder(B) returns true,
        // and a later addResponder(C) also returns true.
        if (fGotExpectedResponseList && fGotResponse.containsAll(fNeedResponse))
        {
            Log.LOGGER.info("ResponseTracker got all responses, about to fire.");
            fCountDownLatch.countDown();
            return true;
        }
        else
        {
            if (Log.LOGGER.isLoggable(Level.FINE))
            {
                if (fGotExpectedResponseList)
                {
                    Set<V> stillWaiting = new HashSet<V>(fNeedResponse);
                    stillWaiting.removeAll(fGotResponse);
                    Log.LOGGER.fine("ResponseTracker not ready to fire. Waiting for: " + stillWaiting);
                }
                else
                {
                    Log.LOGGER.fine("ResponseTracker not ready to fire - no expected responders.");
                }
            }
            return false;
        }
    }
}

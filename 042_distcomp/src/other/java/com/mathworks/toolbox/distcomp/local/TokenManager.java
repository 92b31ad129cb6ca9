package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.concurrent.Predicate;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;

/**
 * A counting semaphore over license tokens with a FIFO queue. A waiter at the head blocks later
 * requests, even ones that would fit.
 */
class TokenManager {

    /**
     * Class to represent a waiting token, with the number of
     * licenses requested (minRequested) and the maximum possible
     * (maxRequested).
     */
    private class WaitingToken {
        int fMaxRequested;
        int fMinRequested;
        int fNumAcquired;
        IllegalStateException fException;
        private boolean fSignalled;
        private Condition fCondition;
        private WaitingToken(int minRequested, int maxRequested) {
            fMaxRequested = maxRequested;
            fMinRequested = minRequested;
            // -1 means nothing has been allocated yet. The interrupt path in acquire only returns
            // tokens when this is above zero.
            fNumAcquired = -1;
            fException = null;
            fSignalled = false;
            // A waiting token has its own condition rather than using
            // the one provided in the fDataLock object, since when taken
            // out of the queue each one can be individually signalled that
            // it has been allocated the tokens it needs.
            fCondition = fDataLock.newPredicateCondition(
                    new Predicate() { public boolean test() { return fSignalled; } });
        }

        /**
         * Wait on the "fData" lock until signalled.
         */
        void await() throws InterruptedException {
            fCondition.await();
        }

        /**
         * Signal the "fData" lock.
         */
        void signal() {
            // The flag is set before signalling so the condition's predicate already sees true
            // when the waiter wakes.
            fSignalled = true;
            fCondition.signal();
        }
    }

    /**
     * Class to represent a number of tokens acquired from a TokenManager,
     * which are returned to it at most once.
     */
    static class SemaphoreToken {
        private int fNumAcquired;
        private boolean fTokenHasBeenReleased = false;
        private TokenManager fTokenManager;

        private SemaphoreToken(int numAcquired, TokenManager tm) {
            fNumAcquired = numAcquired;
            fTokenManager = tm;
        }

        public int getNumberAcquired() {
            return fNumAcquired;
        }

        public boolean hasBeenReleased() {
            return fTokenHasBeenReleased;
        }

        public void release() {
            fTokenManager.release(this);
        }
    }


    private ReentrantLock fDataLock;

    /** The total number of licenses available in the cluster. */
    private int fTotalTokens;

    /** The number of currently-available tokens. */
    private int fAvailableTokens;

    /** List of acquisitions waiting for sufficient tokens. */
    private LinkedList<WaitingToken> fWaitingTokens;


    /**
     * Constructor for the token manager. The total number of tokens
     * available must be a strictly positive value.
     */
    TokenManager(int totalTokens) {
        // No check is made here; a non-positive total would make every request either fail or
        // wait.
        fTotalTokens = totalTokens;
        fAvailableTokens = totalTokens;
        fWaitingTokens = new LinkedList<WaitingToken>();
        fDataLock = new ReentrantLock();
    }

    /**
     * Get a token which requires a fixed number of licenses.
     */
    SemaphoreToken acquire(final int minRequested) throws InterruptedException {
        return acquire(minRequested, minRequested);
    } // acquire(numRequested)


    /**
     * Get a token which requires between minRequested and maxRequested
     * licenses.
     */
    SemaphoreToken acquire(final int minRequested, final int maxRequested) throws InterruptedException {
        assert minRequested <= maxRequested : "Min number requested must be less than or equal to max";
        SemaphoreToken token;

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Entering TokenManager.acquire with min = " + minRequested + " and max = " + maxRequested);

        fDataLock.lockInterruptibly();
        try {
            // Acquired lock, so proceed with acquire
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Acquired TokenManager lock (" + fDataLock + ") for TokenManager.acquire");

            // Guard against a request bigger than fTotalTokens.
            if (minRequested > fTotalTokens) {
                // Compared with the total, not the available count, so a request that can never be
                // met fails at once instead of waiting forever.
                throw new IllegalStateException("Too many licenses requested");
            }

            // If there are no tokens waiting, and we can acquire
            // the minimum amount of tokens requested, do so and
            // release the lock.
            if (minRequested <= fAvailableTokens && fWaitingTokens.isEmpty()) {
                // Takes as many as are free, up to the maximum. For example, min 2 and max 8 with
                // 5 free gives 5 and leaves 0. The empty-queue test stops new requests from
                // overtaking waiters.
                final int numAcquired = (maxRequested < fAvailableTokens) ?
                        maxRequested : fAvailableTokens;
                fAvailableTokens -= numAcquired;
                token = new SemaphoreToken(numAcquired, this);
            }

            // Else, add a corresponding WaitingToken object to
            // the queue, and wait until the tokens are available.
            else {
                final WaitingToken waitingToken = new WaitingToken(minRequested, maxRequested);
                // Appended at the tail; release serves waiters strictly in queue order.
                fWaitingTokens.add(waitingToken);

                try {
                    // Join the condition queue and wait for tokens to become available
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to wait for tokens to become available");
                    waitingToken.await();

                    // If, while we've been sleeping, something has thrown an exception,
                    // throw it on upwards
                    if (waitingToken.fException != null ) {
                        // Set by release when the total shrank below this waiter's minimum while
                        // it was waiting.
                        throw waitingToken.fException;
                    // Tokens have been acquired
                    } else {
                        assert (waitingToken.fNumAcquired >= minRequested)
                        : "Incorrect number acquired";
                        token = new SemaphoreToken(waitingToken.fNumAcquired, this);
                    }
                }
                // We've been told to exit, so leave
                catch (InterruptedException e) {

                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Caught InterruptedException whilst waiting for tokens");

                    // Check to see if we grabbed any licenses whilst we're in
                    // the loop -- if we have, release them before we die:
                    fWaitingTokens.remove(waitingToken);
                    if (waitingToken.fNumAcquired > 0) {
                        // Called while fDataLock is held; this relies on the lock being reentrant.
                        release(waitingToken.fNumAcquired);
                    }
                    throw e;
                } finally {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Finished waiting for tokens to become available");
                }
            }
        }
        // Remember to release the lock
        finally {
            fDataLock.unlock();
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Released TokenManager lock (" + fDataLock + ")");
        }
        return token;
    }


    /**
     * Request that the tokens owned by token be
     * released back to the pool
     */
    void release(final SemaphoreToken token) {
        final int num;
        // Do nothing if the token has already been returned
        synchronized (token) {
            // Synchronizing on the token ensures its tokens return to the pool at most once, even
            // if release is called from several threads.
            if (token.fTokenHasBeenReleased) {
                return;
            }
            else {
                token.fTokenHasBeenReleased = true;
                num = token.fNumAcquired;
            }
        }
        // Runs outside the token's monitor, so no token monitor is held while fDataLock is
        // acquired.
        release(num);
    }


    /**
     * Return numTokens tokens to the pool and hand them
     * on to any waiting tokens that can be satisfied.
     */
    private void release(final int numTokens) {

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Entering TokenManager.release with num = " + numTokens);

        fDataLock.lock();
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Acquired TokenManager lock (" + fDataLock + ") for TokenManager.release");
            // Add the returned tokens to the pool
            fAvailableTokens += numTokens;
            // If the total number of tokens has been changed on the fly
            // by the user, it could now be less than fAvailableTokens.
            fAvailableTokens = Math.min(fTotalTokens, fAvailableTokens);

            // How many waiting tokens get signalled and removed from the queue?
            for (;;) {
                // Is anyone waiting?
                if (fWaitingTokens.isEmpty()) {
                    return;
                }
                WaitingToken waitingToken = fWaitingTokens.getFirst();
                // Can we fulfil the minimum requirements
                if (waitingToken.fMinRequested > fTotalTokens) {
                    waitingToken.fException = new IllegalStateException("Too many licenses requested");
                } else {
                    // Stops at the first waiter that cannot be met, so later waiters keep waiting
                    // even if their requests are smaller.
                    if (waitingToken.fMinRequested > fAvailableTokens) {

                        // Not enough tokens to allocate to waiting token so keep waiting
                        // for the next one to be released
                        return;
                    }
                    // Have enough for minReq, but up to maxReq. We can take
                    // the whole lot at the moment.
                    waitingToken.fNumAcquired = (waitingToken.fMaxRequested < fAvailableTokens) ?
                            waitingToken.fMaxRequested : fAvailableTokens;
                    fAvailableTokens -= waitingToken.fNumAcquired;
                }
                // Remove it from the waiting queue.
                fWaitingTokens.removeFirst();
                // Wake up the waiting token. It will have its number of tokens set already
                waitingToken.signal();
            }

        } finally {
            fDataLock.unlock();
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Released TokenManager lock (" + fDataLock + ")");
        }
    } // release(numTokens)


    /**
     * Set the total number of tokens available.
     * The total number of tokens must be strictly positive.
     */
    void setTotalNumberOfTokens(final int totalTokens) {
        assert totalTokens > 0 : "Total number of licenses must be greater than zero";
        fDataLock.lock();
        try {
            // Shrinking the total passes a negative count to release. For example, total 8 reduced
            // to 6 with none free leaves -2 available, so new requests wait until enough tokens
            // come back.
            final int numberOfNewTokens = totalTokens - fTotalTokens;
            fTotalTokens = totalTokens;
            // numberOfNewTokens may be negative, in which case
            // the number of available tokens is reduced.
            release(numberOfNewTokens);
        } finally {
            fDataLock.unlock();
        }
    }

    /**
     * Get the total number of tokens available.
     */
    int getNumberOfTokens() {
        fDataLock.lock();
        try {
            return fTotalTokens;
        } finally {
            fDataLock.unlock();
        }
    }


    /**
     * Get the number of tokens currently available.
     */
    int getNumberOfAvailableTokens() {
        fDataLock.lock();
        try {
            return fAvailableTokens;
        } finally {
            fDataLock.unlock();
        }
    }


}

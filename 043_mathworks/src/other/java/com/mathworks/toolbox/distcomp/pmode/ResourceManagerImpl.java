package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;

/**
 * <p>{@link ResourceManager} implementation to be placed in PMODE server.</p>
 *
 */
class ResourceManagerImpl implements ResourceManager {

    // current holder
    private Object fCurrentHolder = null;
    /**
     * The single token handed out. fTokenAcquired marks it as issued but not yet used by
     * setCurrentHolder.
     */
    private Object fToken = new Object();
    private boolean fTokenAcquired = false;

    /**
     * @return the current holder, or null if not set.
     */
    public synchronized Object getCurrentHolder() {
        return fCurrentHolder;
    }

    /**
     * Acquires the token to set the current holder used for this resource.
     * @param timeout The maximum time in milliseconds to wait; if 0 the method will wait indefinitely.
     * @return The token that should be used for calls to {@link ResourceManager#setCurrentHolder(Object, Object)}
     * or null if the token could not be acquired within <code>timeout</code> milliseconds or if the resource
     * is already held.
     * @throws InterruptedException If the waiting thread is interrupted.
     */
    public synchronized Object acquireCurrentHolderToken(long timeout) throws InterruptedException {
        // While another caller holds an unused token, this returns null at once without waiting.
        if (fTokenAcquired) {
            return null;
        } else if (fCurrentHolder == null) {
            fTokenAcquired = true;
            return fToken;
        } else {
            // There is a current holder.  We need to wait for it to be null indicating that
            // everyone has given up the token.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                    "Waiting to acquire token to become the current holder (current is now: "
                            + fCurrentHolder + ")");
            // Returns on notifyAll, on timeout, or spuriously. There is no loop, so one wake-up
            // decides the result. A timeout of 0 waits with no limit.
            this.wait(timeout);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Finished waiting to acquire token with result: "
                    + (fCurrentHolder == null));
            // Another woken caller may have taken the token first. In that case this returns null
            // even though the holder is cleared.
            fTokenAcquired = fCurrentHolder == null && !fTokenAcquired;
            return fTokenAcquired ? fToken : null;
        }
    }

    /**
     * Sets the current holder for the resource. It is an error to call this method without a
     * previous successfully aquiring the token.
     * @param currentHolder The object currently holding the resource.
     * @param token The token that the starting object has received.
     */
    public synchronized void setCurrentHolder(Object currentHolder, Object token) {
        assert fToken.equals(token) : "Token passed in is not equal to the current token object";
        assert fTokenAcquired : "Token is not currently acquired";

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Current holder set to " + currentHolder);
        fCurrentHolder = currentHolder;
        // Clearing the flag means the next acquire succeeds only after this holder is released or
        // reset.
        fTokenAcquired = false;
    }

    /**
     * Called from the holder of the resource to indicate that they are giving up the resource.
     * @param currentHolder The <i>current holder</i> who will release their hold.
     */
    public synchronized void releaseCurrentHolder(Object currentHolder) {
        assert fCurrentHolder != null && fCurrentHolder.equals(currentHolder) : 
            "ReleaseCurrentHolder called by another object : " + currentHolder;
        fCurrentHolder = null;
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Releasing the current holder token");
        // Wakes every waiter in acquireCurrentHolderToken, but only one of them can take the
        // token.
        notifyAll();
    }

    /**
     * Resets the resource, making it available.
     */
    public synchronized void reset() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "RESET called");
        // Also voids an issued but unused token, so a later setCurrentHolder with it fails its
        // assertion.
        fCurrentHolder = null;
        fTokenAcquired = false;
        notifyAll();
    }
}

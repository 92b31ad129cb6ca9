package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Interface for classes that control the usage of pool or client resources.
 *
 */
public interface ResourceManager {

    /**
     * The current holder of pool or client resources.
     */
    Object getCurrentHolder();

    /**
     * This blocks until the current holder token has been acquired.
     *
     * @param timeout the maximum time in milliseconds to wait for a holder token.
     *
     * @return the current holder token if one exists and null otherwise. If this method
     * returns null, the current thread must not acquire a resource. If a new holder
     * token can be created then the current thread can acquire a resource and call
     * setCurrentHolder with that token.
     * @throws InterruptedException if the calling thread is interrupted while waiting
     * for a holder token.
     */
    Object acquireCurrentHolderToken(long timeout) throws InterruptedException;

    /**
     * Sets the current holder of pool or client resources.
     *
     * @param sessionToken the session token object that wants to own the resource.
     */
    void setCurrentHolder(final Object sessionToken, final Object nodeTag, final UsageType usage, long timeout);

    /**
     * Sets the current holder of pool or client resources, for a use of no particular type.
     */
    void setCurrentHolder(final Object sessionToken, final Object nodeTag);

    /**
     * Releases the resource that was held by the session token object.
     *
     * @param sessionToken the session token that uses the resource. If the current
     * token is different from sessionToken, nothing happens. If this is the current thread's
     * session token object and the there is a queue of waiting tokens, the first token in the queue is
     * given ownership of the resource.
     */
    void releaseCurrentHolder(final Object sessionToken);

    /**
     * Removes any existing internal session holders.
     */
    void reset();

    /**
     * Enumeration of possible usage types for the pool or client resources.
     */
    public static enum UsageType { PARFOR, SPMD, COMPOSITE, PARFEVAL, UNKNOWN }
}

package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * ResourceManager interface creates a locking mechanism that can make sure only one manager of a resource
 * exists at any point of time.
 *
 */
public interface ResourceManager {
    /**
     * Return the current holder of the resource.
     *
     * @return the current holder of the resource
     */
    Object getCurrentHolder();

    /**
     * Attempt to acquire a lock to the ResourceManager to change its current holder.
     * Lock token is returned to the holder and can be used to set 
     * or release the <code>ResourceManager</code> control. 
     * Releasing a <code>ResourceManager</code> requires a 
     * non-null locking token to be supplied.
     *
     * @param maxTimeOut the max amount of time to wait for a lock to the <code>ResourceManager</code>
     * @return the key to the locked <code>ResourceManager</code>        
     */
    Object acquireCurrentHolderToken(long maxTimeOut) throws InterruptedException;

    /**
     * Set the current holder of the <code>ResourceManager</code>. Requires a non - null 
     * <code>currentHolderToken</code> which can be obtained by locking the 
     * instance of <code>ResourceManager</code> using
     * acquireCurrentHolderToken().
     *
     * @param newHolder the object that requests to be the current holder
     * @param currentHolderToken the key required to change the current holder of the 
     * <code>ResourceManager</code>
     */
    void setCurrentHolder(Object newHolder, Object currentHolderToken);

    /**
     * Release the current holder of the <code>ResourceManager</code>.
     *
     * @param currentHolderToken, the key required to change the current holder of the
     * <code>ResourceManager</code>
     */
    void releaseCurrentHolder(Object currentHolderToken);

    /**
     * Reset the <code>ResourceManager</code> to have no holder.
     */
    void reset();
}

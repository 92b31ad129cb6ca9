package com.mathworks.toolbox.distcomp.admincenter.services.infra;

/**
 * Interface for code to implement if it would like to monitor updates (such as the Table Model)
 *
 */
public interface ServiceUpdateObserver
{
    /**
     * Called on the thread that computed the closure, not on the thread that requested the update.
     */
    public void updateCompleted(final ServiceUpdate update);
}

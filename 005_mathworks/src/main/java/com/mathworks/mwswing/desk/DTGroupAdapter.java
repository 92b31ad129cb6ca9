package com.mathworks.mwswing.desk;

/**
 * An empty implementation of DTGroupListener.
 */
public class DTGroupAdapter implements DTGroupListener
{
    /**
     * Invoked when the group starts activating.
     */
    public void groupActivating(DTGroupEvent event) {}

    /**
     * Invoked when the group has finished activating.
     */
    public void groupActivated(DTGroupEvent event) {}

    /**
     * Invoked when the group has been deactivated.
     */
    public void groupDeactivated(DTGroupEvent event) {}

    /**
     * Invoked when the group starts docking.
     */
    public void groupDocking(DTGroupEvent event) {}

    /**
     * Invoked when the group has finished docking.
     */
    public void groupDocked(DTGroupEvent event) {}

    /**
     * Invoked just before the group undocks.
     */
    public void groupUndocking(DTGroupEvent event) {}

    /**
     * Invoked just after the group has undocked.
     */
    public void groupUndocked(DTGroupEvent event) {}

    /**
     * Invoked when one or more clients are relocated from this group to
     * another.
     */
    public void groupRelocated(DTGroupEvent event) {}

    /**
     * Invoked when the group has been opened after being closed.
     */
    public void groupOpened(DTGroupEvent event) {}

    /**
     * Invoked just before the group closes.
     */
    public void groupClosing(DTGroupEvent event) {}

    /**
     * Invoked just after the group has been closed.
     */
    public void groupClosed(DTGroupEvent event) {}
}

/*
 * Implements every DTGroupListener callback as an empty method, so a listener can extend it and
 * override only the group events it needs.
 */
package com.mathworks.widgets.desk;

public class DTGroupAdapter implements DTGroupListener {
    public void groupActivating(DTGroupEvent event) {
    }

    public void groupActivated(DTGroupEvent event) {
    }

    public void groupDeactivated(DTGroupEvent event) {
    }

    public void groupDocking(DTGroupEvent event) {
    }

    public void groupDocked(DTGroupEvent event) {
    }

    public void groupUndocking(DTGroupEvent event) {
    }

    public void groupUndocked(DTGroupEvent event) {
    }

    public void groupRelocated(DTGroupEvent event) {
    }

    /**
     * groupResized is not declared by DTGroupListener, so it is reached only through a
     * DTGroupAdapter reference.
     */
    public void groupResized(DTGroupEvent event) {
    }

    public void groupOpened(DTGroupEvent event) {
    }

    public void groupClosing(DTGroupEvent event) {
    }

    public void groupClosed(DTGroupEvent event) {
    }
}

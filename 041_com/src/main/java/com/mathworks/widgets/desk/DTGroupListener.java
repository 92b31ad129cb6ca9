/*
 * Callbacks for group lifecycle changes, several named in pairs such as docking and docked or
 * closing and closed. DTGroupAdapter supplies empty versions of all of them.
 */
package com.mathworks.widgets.desk;

public interface DTGroupListener {
    void groupDocking(DTGroupEvent event);

    void groupDocked(DTGroupEvent event);

    void groupUndocking(DTGroupEvent event);

    void groupUndocked(DTGroupEvent event);

    void groupOpened(DTGroupEvent event);

    void groupActivating(DTGroupEvent event);

    void groupActivated(DTGroupEvent event);

    void groupDeactivated(DTGroupEvent event);

    void groupRelocated(DTGroupEvent event);

    void groupClosing(DTGroupEvent event);

    void groupClosed(DTGroupEvent event);
}

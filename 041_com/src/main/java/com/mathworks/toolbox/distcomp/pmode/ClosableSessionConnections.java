package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;

/**
 * Closes a session's IO and stops its executors when its shutdown handler shuts it down; the event
 * tells how the session ended.
 */
public interface ClosableSessionConnections {

    void run(SessionShutdownEvent sessionShutdownEvent);
}

package com.mathworks.toolbox.distcomp.ui.model;

import com.mathworks.toolbox.distcomp.pmode.SessionInfo;

/**
 * Gives the latest known state of the client's parallel session.
 */
public interface SessionInfoProvider {
    SessionInfo getSessionInfo();
}

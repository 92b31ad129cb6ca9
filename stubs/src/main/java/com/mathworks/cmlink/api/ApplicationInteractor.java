package com.mathworks.cmlink.api;

import com.mathworks.cmlink.util.status.CMStatusChangeServer;

import java.awt.Frame;

/* Stand-in for the host's source-control link library (not in any part): what an adapter may ask of the program that hosts it. */
public interface ApplicationInteractor {
    ProgressIndicator getProgressIndicator();

    CMStatusChangeServer getStatusBroadcaster();

    Frame getParentFrame();

    ExceptionHandler getExceptionHandler();
}

package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.util.status.CMStatusChangeServer;

import java.awt.Frame;

/* Stand-in for the host's source-control link library (not in any part): an interactor with no window, whose progress goes nowhere. */
public class NullApplicationInteractor implements ApplicationInteractor {

    private final CMStatusChangeServer fStatusBroadcaster = new CMStatusChangeServer();

    @Override
    public ProgressIndicator getProgressIndicator() {
        return new ProgressIndicator() {
            @Override
            public void setProgress(double progress) {
            }

            @Override
            public void setCurrentMessage(String message) {
            }
        };
    }

    @Override
    public CMStatusChangeServer getStatusBroadcaster() {
        return fStatusBroadcaster;
    }

    @Override
    public Frame getParentFrame() {
        return null;
    }
}

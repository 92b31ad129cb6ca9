package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ExceptionHandler;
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

    /** With no window, an exception is written to the error stream under its title. */
    @Override
    public ExceptionHandler getExceptionHandler() {
        return new ExceptionHandler() {
            @Override
            public void handle(Exception exception, String title) {
                log(exception, title);
            }

            @Override
            public void handle(Exception exception, boolean enableHTML, String title) {
                log(exception, title);
            }

            @Override
            public void log(Exception exception, String title) {
                System.err.println(title);
                exception.printStackTrace();
            }
        };
    }
}

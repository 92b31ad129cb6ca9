package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import java.util.EventObject;

/**
 * A step of a CCP download: status 0 is a made connection, 3 a progress update with the number of
 * bytes sent so far.
 */
public class CCPDownloadEvent extends EventObject {
    private final int fStatus;
    private final int fProgress;

    public CCPDownloadEvent(Object source, int status, int progress) {
        super(source);
        fStatus = status;
        fProgress = progress;
    }

    public int getStatus() {
        return fStatus;
    }

    public int getProgress() {
        return fProgress;
    }
}

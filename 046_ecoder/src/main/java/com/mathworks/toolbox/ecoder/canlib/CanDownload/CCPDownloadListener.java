package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import java.util.EventListener;

/**
 * Told of the steps of a CCP download.
 */
public interface CCPDownloadListener extends EventListener {
    void downloadEvent(CCPDownloadEvent event);
}

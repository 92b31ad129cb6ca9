/*
 * Hands out the shared help viewer bridge, which is built on the first request and returned again
 * on every later one.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLCSHelpRegistrar;
import com.mathworks.mlservices.MLCSHelpViewer;

/**
 * class used to provide a CSHelpViewer.
 */
public final class CSHelpViewerRegistrar implements MLCSHelpRegistrar {
    
    public MLCSHelpViewer getCSHelpViewer() {
        CSHelpViewer.createCSHelpViewer();
        return CSHelpViewer.getCSHelpViewerBridge();
    }
}

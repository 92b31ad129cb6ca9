/*
 * Adapts CSHelpViewer to the MLCSHelpViewer interface by passing each call, with its arguments
 * unchanged, to the matching static method of CSHelpViewer.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLCSHelpViewer;

/**
 * Bridge that exposes the CSHelpViewer through the MLCSHelpViewer interface.
 */
final class CSHelpViewerBridge implements MLCSHelpViewer {

    /**
     * Serves only as the target of static calls, so which instance it holds, even null, does not
     * change what any method does.
     */
    private CSHelpViewer sMe;
    CSHelpViewerBridge(CSHelpViewer me) {
        sMe = me;
    }
    
    public void displayTopic(String topic, String pathData) {
        sMe.displayTopic(topic, pathData);
    }

    public void displayTopic(Object parent, String topic, String pathData) {
        sMe.displayTopic(parent, topic, pathData);
    }

    public void displayFile(String filename) {
        sMe.displayFile(filename);
    }

    public void displayFile(Object parent, String filename) {
        sMe.displayFile(parent, filename);
    }
    
    public void setLocation(int x, int y) {
        sMe.setLocation(x, y);
    }

    public void setSize(int width, int height) {
        sMe.setSize(width, height);
    }
    
}

/*
 * Exposes the path browser to the platform service layer as both registrar and browser; invoke
 * opens or raises the singleton window, always on the AWT event thread.
 */
package com.mathworks.pathtool;

import com.mathworks.mlservices.MLPathBrowser;
import com.mathworks.mlservices.MLPathBrowserRegistrar;

import java.awt.EventQueue;

public final class PathBrowserRegistrar implements MLPathBrowserRegistrar, MLPathBrowser {
    public MLPathBrowser getPathBrowser() {
        return this;
    }

    public void invoke() {
        if (EventQueue.isDispatchThread()) {
            PathBrowser.launchPathBrowser();
        }
        else {
            // Off the event thread, the launch is queued so that all Swing work runs on the EDT.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    PathBrowser.launchPathBrowser();
                }
            });
        }
    }
}

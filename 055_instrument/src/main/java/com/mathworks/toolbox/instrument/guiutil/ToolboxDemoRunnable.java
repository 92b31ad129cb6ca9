package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.jmi.Matlab;

/**
 * Shows the toolbox demos; the browser desktop hands it to Matlab.whenMatlabReady, so it runs on
 * the engine's thread.
 */
public class ToolboxDemoRunnable implements Runnable {

    public void run() {
        try {
            Matlab.mtFeval("demo", new Object[] {"toolbox", "instrument control"}, 0);
        } catch (Exception e) {
            // The demos are not shown; the browser goes on.
        }
    }
}

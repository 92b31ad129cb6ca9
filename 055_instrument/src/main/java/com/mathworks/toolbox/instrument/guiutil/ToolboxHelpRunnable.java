package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.jmi.Matlab;

/**
 * Shows the toolbox documentation; the browsers hand it to Matlab.whenMatlabReady, so it runs on
 * the engine's thread.
 */
public class ToolboxHelpRunnable implements Runnable {

    public void run() {
        try {
            Matlab.mtFeval("doc", new Object[] {"instrument"}, 0);
        } catch (Exception e) {
            // The documentation is not shown; the browser goes on.
        }
    }
}

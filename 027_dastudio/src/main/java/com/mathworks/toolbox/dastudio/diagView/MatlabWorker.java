package com.mathworks.toolbox.dastudio.diagView;

import javax.swing.SwingUtilities;

/**
 * Work for the engine: start() runs construct() off the Swing thread, keeps its value and then
 * runs finished() on the Swing thread.
 */
abstract class MatlabWorker
{
    private volatile Object fValue;

    public abstract Object construct();

    public void finished()
    {
    }

    public Object getValue()
    {
        return fValue;
    }

    public void start()
    {
        Thread t = new Thread(new Runnable() {
            public void run() {
                fValue = construct();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        }, "DiagnosticViewer MatlabWorker");
        t.setDaemon(true);
        t.start();
    }
}

package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the viewer's frame asks the engine's viewer object to hide (WindowCloseWorker).
 */
class WindowCloseListener extends WindowAdapter
{
    final DiagnosticViewerWindow window;

    WindowCloseListener(DiagnosticViewerWindow window)
    {
        this.window = window;
    }

    public void windowClosing(WindowEvent e)
    {
        new WindowCloseWorker(this).start();
    }
}

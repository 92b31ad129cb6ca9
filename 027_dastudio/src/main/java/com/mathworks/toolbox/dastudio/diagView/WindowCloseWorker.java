/*
 * Worker for a window close request: its construct step asks the viewer object behind the
 * listener's window to become invisible, and returns false.
 */
package com.mathworks.toolbox.dastudio.diagView;

class WindowCloseWorker extends MatlabWorker
{
        private final WindowCloseListener listener;

    WindowCloseWorker(WindowCloseListener listener)
    {
        this.listener = listener;
    }
        public Object construct()
        {
            listener.window.viewerUDD.setVisible(false);
            return new Boolean(false);
        }
}

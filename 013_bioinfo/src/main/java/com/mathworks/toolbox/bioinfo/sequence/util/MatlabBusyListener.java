package com.mathworks.toolbox.bioinfo.sequence.util;

import java.awt.Cursor;
import java.awt.Window;

/**
 * Shows the engine's busy state on the viewer's frame: the "MATLABbusy" message of a viewer topic
 * sets the wait cursor, "MATLABdone" or setBusy(false) clears it. The listener of the newest frame
 * is the one in force.
 */
public class MatlabBusyListener implements SVMessageService.Listener {

    private static final String[] TOPICS = {"SequenceViewInput", "MSAIO"};

    private static MatlabBusyListener sCurrent;

    private Window fFrame;

    public MatlabBusyListener(Window frame) {
        cleanup();
        fFrame = frame;
        for (String topic : TOPICS) {
            SVMessageService.subscribe(topic, this);
        }
        sCurrent = this;
    }

    public void messageReceived(String topic, String message, Object data, Object source, int flag) {
        if ("MATLABbusy".equals(message)) {
            setBusy(true);
        } else if ("MATLABdone".equals(message)) {
            setBusy(false);
        }
    }

    public static synchronized void setBusy(boolean busy) {
        if (sCurrent != null && sCurrent.fFrame != null) {
            sCurrent.fFrame.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        }
    }

    public static boolean isBusy() {
        return sCurrent != null && sCurrent.fFrame != null
                && sCurrent.fFrame.getCursor().getType() == Cursor.WAIT_CURSOR;
    }

    public static synchronized void cleanup() {
        if (sCurrent != null) {
            for (String topic : TOPICS) {
                SVMessageService.unsubscribe(topic, sCurrent);
            }
            sCurrent.fFrame = null;
            sCurrent = null;
        }
    }
}

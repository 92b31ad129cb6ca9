package com.mathworks.toolbox.control.plotconstr;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

/**
 * Frame whose isDone flag turns true once a pack requested through pack() has run, so callers can
 * poll getDone to learn when packing finished.
 */
public class FrameWithDone extends MJFrame {
    private volatile boolean isDone;
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    /**
     * Constructor for the frame
     *
     * @param title Title for the frame
     */
    public FrameWithDone(String title) {
       super(title);
       isDone = false;
    }

    /**
     * Set the "isDone" flag to a new value
     *
     * @param newDone New value of the "isDone" flag
     */
    public void setDone(final boolean newDone) {
        Runnable code = new Runnable() {
            public void run() {
                // The flag is written only in code handed to invokeInEventThread, on the same path
                // as the pack in pack().
                isDone = newDone;    
            }
        };
        utils.invokeInEventThread(code);
    }

    /**
     * Get the current state of the "isDone" flag
     *
     * @return state of the "isDone" flag
     */
    public boolean getDone() {
        return isDone;
    }

    /**
     * Override the intrinsic pack method to get a handle on when packing is
     * done. Packing runs on the event thread and sets the "isDone" flag
     * afterwards.
     */
    public void pack() {
        Runnable code = new Runnable() {
            public void run() {
                localPack();
                // Set only after localPack returns, so true means the superclass pack has
                // completed.
                isDone = true;
            }
        };
        utils.invokeInEventThread(code);
    }

    /**
     * Private method to pack the frame using the superclass implementation.
     */
    private void localPack() {
        // Needed because inside the anonymous Runnable, super refers to the Runnable's superclass,
        // not MJFrame; calling pack() there instead would re-enter this override.
        super.pack();
    }
}

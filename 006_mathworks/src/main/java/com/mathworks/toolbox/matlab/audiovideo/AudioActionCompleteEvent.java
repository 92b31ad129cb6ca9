/*
 * Holds a completion flag that one thread sets and another blocks on through the MATLAB native
 * wait and notify calls; the waiter returns once the flag is true or the wait reports a stop
 * request.
 */
package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.util.MatlabThreadException;

class AudioActionCompleteEvent {

    public static final boolean ACTION_COMPLETE = true;
    public static final boolean ACTION_NOT_COMPLETE = false;

    private boolean iActionComplete = ACTION_NOT_COMPLETE;

    public AudioActionCompleteEvent() {
    }

    void setActionState(boolean matchFound) {
        setActionStatus(matchFound);
        // The flag is stored before the notify, so a woken waiter sees the new value on its next
        // check.
        NativeMatlab.matlabNotify();
    }

    /**
     * Returns false when a stop request ended the wait before the flag became true.
     */
    boolean waitForActionComplete() throws AudioException {
        boolean stopRequested = false;

        while ((getActionStatus() == ACTION_NOT_COMPLETE) && (!stopRequested)) {

            try {
                stopRequested = NativeMatlab.matlabWait();
            }

            catch (MatlabThreadException e) {
                throw new AudioException(e.getMessage());
            }
        }

        return iActionComplete;
    }

    private synchronized void setActionStatus(boolean matchFound) {
        iActionComplete = matchFound;
    }

    private synchronized boolean getActionStatus() {
        return iActionComplete;
    }
}

/*
 * Listener for busy-state changes. isBusy is true only for status BUSY (1), so any other value,
 * DEFAULT or not, counts as not busy.
 */
package com.mathworks.mlwidgets.html;

public interface StatusChangedListener {
    void statusChanged(StatusChangedEvent event);

    class StatusChangedEvent {
        public final static int DEFAULT = 0;
        public final static int BUSY = 1;
        private int iStatus;

        StatusChangedEvent(int status) {
            iStatus = status;
        }

        public int getStatus() {
            return iStatus;
        }

        public boolean isBusy() {
            return iStatus == BUSY;
        }
    }
}

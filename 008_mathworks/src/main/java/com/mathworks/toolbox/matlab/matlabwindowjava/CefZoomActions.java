/*
 * Implements zoom-in and zoom-out Swing actions for a CEF web component. Each action reads the
 * current level from a shared ZoomUpdateManager, steps to the neighbouring value in a fixed
 * ascending table and hands the result back to the manager. The manager sends a level to the
 * browser at once, then holds any further requests for 500 ms and sends only the latest one, so
 * rapid key presses collapse into few browser updates.
 */
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.BrowserZoomActions;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;

public class CefZoomActions implements BrowserZoomActions {
    
    /**
     * Must stay sorted ascending: zoom-in returns the first entry above the current level and
     * zoom-out stops at the first entry not below it.
     */
    private static final int[] SUPPORTED_ZOOM_VALUES = new int[] {25, 33, 50, 67, 75, 80, 90, 100, 110, 125, 150, 175, 200, 250, 300,
            400, 500};

    /**
     * Delay in milliseconds that java.util.Timer.schedule waits after a send before another level
     * can be sent.
     */
    private static final long DELAY = 500;

    private final CefZoomAction fZoomInAction = new CefZoomInAction();
    private final CefZoomAction fZoomOutAction = new CefZoomOutAction();
    private final ZoomUpdateManager fZoomUpdateManager;

    CefZoomActions(final CEFWebComponent webComponent, final int initialZoomLevel) {
        fZoomUpdateManager = new ZoomUpdateManager(webComponent, initialZoomLevel);
    }

    public CefZoomAction getZoomInAction() {
        return fZoomInAction;
    }

    public CefZoomAction getZoomOutAction() {
        return fZoomOutAction;
    }

    private abstract class CefZoomAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            final int oldZoomLevel = fZoomUpdateManager.getCurrentZoomLevel();
            final int newZoomLevel = getNewZoomLevel(oldZoomLevel);
            fZoomUpdateManager.updateZoomLevel(newZoomLevel);
        }

        public abstract int getNewZoomLevel(final int oldZoomLevel);
    }

    private class CefZoomInAction extends CefZoomAction {
        @Override
        public int getNewZoomLevel(final int oldZoomLevel) {
            // Example: 100 gives 110, and 105 also gives 110; at 500 or above no entry is larger,
            // so the last entry, 500, is returned.
            for (final int level : SUPPORTED_ZOOM_VALUES) {
                if (level > oldZoomLevel) {
                    return level;
                }
            }
            return SUPPORTED_ZOOM_VALUES[SUPPORTED_ZOOM_VALUES.length - 1];
        }
    }

    private class CefZoomOutAction extends CefZoomAction {
        @Override
        public int getNewZoomLevel(final int oldZoomLevel) {
            // Starts at the smallest entry so that levels at or below 25 stay at 25. Example: 100
            // gives 90, 105 gives 100, and 600 gives 500.
            int newValue = SUPPORTED_ZOOM_VALUES[0];
            for (final int level : SUPPORTED_ZOOM_VALUES) {
                if (level < oldZoomLevel) {
                    newValue = level;
                } else {
                    break;
                }
            }
            return newValue;
        }
    }

    /**
     * READY means a level may be sent now; WAITING means a send happened within the delay;
     * UPDATE_PENDING means a newer level arrived during that wait.
     */
    private enum ZoomDelayState {
        READY, WAITING, UPDATE_PENDING
    }

    /**
     * Sends zoom level changes to the browser and then waits for a timeout before sending
     * the next one, so that rapid requests are coalesced into a single pending update.
     */
    private class ZoomUpdateManager {

        private final CEFWebComponent iWebComponent; 
        private ZoomDelayState iState = ZoomDelayState.READY;
        private int iZoomLevel;
        private final boolean iUseBrowserZoomAPI;

        private ZoomUpdateManager(final CEFWebComponent webComponent, final int initialZoomLevel) {
            // On Macintosh the browser is never asked for its level, so getCurrentZoomLevel always
            // returns the cached iZoomLevel.
            iUseBrowserZoomAPI = !PlatformInfo.isMacintosh();
            iWebComponent = webComponent;
            iZoomLevel = initialZoomLevel;
        }

        private synchronized int getCurrentZoomLevel() {
            // Reading the browser only in READY keeps a level that is stored but not yet sent from
            // being lost: during a wait the cached value is newer than the browser's.
            if (iUseBrowserZoomAPI && iState == ZoomDelayState.READY) {
                return iWebComponent.getZoomLevel();
            }
            return iZoomLevel;
        }

        private synchronized void updateZoomLevel(final int newLevel) {
            iZoomLevel = newLevel;
            // Every request overwrites iZoomLevel first, so when a pending update is finally sent
            // it carries only the most recent level.
            if (iState == ZoomDelayState.READY) {
                sendZoomLevelToBrowser();
            } else {
                iState = ZoomDelayState.UPDATE_PENDING;
            }
        }

        private synchronized void sendZoomLevelToBrowser() {
            iWebComponent.setZoomLevel(iZoomLevel);
            iState = ZoomDelayState.WAITING;
            // A daemon timer per send keeps it from blocking JVM exit; the task cancels its own
            // timer so that timer's thread ends after the single run.
            final Timer t = new Timer("CEF Zoom Timer", true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    afterDelay();
                }
            };
            t.schedule(task, DELAY);
        }

        private synchronized void afterDelay() {
            // Runs on the timer thread. A pending level is sent and a new wait starts; with
            // nothing pending the manager returns to READY.
            switch (iState) {
                case UPDATE_PENDING:
                    sendZoomLevelToBrowser();
                    break;
                case WAITING:
                    iState = ZoomDelayState.READY;
                    break;
                default:
                    break;
            }
        }
    }
}

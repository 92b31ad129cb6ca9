/*
 * Shows one BalloonToolTip at a time after a short one-shot delay, 150 ms after a click request or
 * 500 ms after a scroll request. Each show request first hides the current tip and stops both
 * timers, so only the newest request can fire; dispose also drops the tip reference.
 */
package com.mathworks.widgets.tooltip;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A simplified click/scroll triggered tool tip manager
 * for showing and hiding a single tool tip.
 */
public class ToolTipManager {
    private static final int SCROLL_DELAY = 500;
    private static final int CLICK_DELAY = 150;

    private Timer fScrollTimer;
    private Timer fClickTimer;
    private BalloonToolTip fTip;

    public ToolTipManager() {
        TimerListener listener = new TimerListener();
        // Both timers share one listener, which shows whatever tip fTip holds at the moment either
        // fires.
        fScrollTimer = new Timer(SCROLL_DELAY, listener);
        fClickTimer = new Timer(CLICK_DELAY, listener);
        fScrollTimer.setRepeats(false);
        fClickTimer.setRepeats(false);
    }

    public void dispose() {
        hideTip();
        fTip = null;
    }

    public void showTipFromClick(BalloonToolTip tip) {
        hideTip();
        fTip = tip;
        fClickTimer.restart();
    }

    public void showTipFromScroll(BalloonToolTip tip) {
        hideTip();
        fTip = tip;
        fScrollTimer.restart();
    }

    public void hideTip() {
        fScrollTimer.stop();
        fClickTimer.stop();

        if (fTip != null) {
            fTip.hide();
        }
    }

    private class TimerListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            fTip.show();
        }
    }
}

package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.nide.PopupController;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Default concrete implementation of {@link PopupCloseStrategy}. Closes the popup very quickly when the
 * user clicks outside of it, or after a longer grace period if the mouse has simply exited the popup.
 *
 */
public class DefaultPopupCloseStrategy implements PopupCloseStrategy {

    private Timer fTimer;
    private PopupController.Popup fPopup;
    private double fSafeZonePaddingRatio;
    private int fExitedGracePeriod;
    private int fRefocusGracePeriod;
    private boolean fMouseInPopup;
    private boolean fPopupHasFocus;

    /**
     * Defaults: close 700 ms after the mouse leaves, a 50 ms refocus grace, and padding of 0.2
     * times the font size.
     */
    public DefaultPopupCloseStrategy() {
        setExitedGracePeriod(700);
        setRefocusGracePeriod(50);
        setSafeZonePaddingRatio(.2);
    }

    @Override
    public void popupWindowActivationChanged(final PopupController.Popup popup, WindowEvent e, boolean activated, boolean temporaryLoss) {
        if (!activated) {
            startCloseTimerIfNecessary(popup);
        }
    }

    @Override
    public void popupFocusChanged(PopupController.Popup popup, FocusEvent e, boolean gained, boolean rejectImmediateClose) {
        // Losing focus closes the popup at once unless it rejects immediate close; in that case
        // the grace timer is used instead.
        fPopupHasFocus = gained;
        
        if (!gained && !rejectImmediateClose) {
            closeImmediately(popup);
        } else if (!gained) {
            startCloseTimerIfNecessary(popup);
        }
    }

    @Override
    public void mousePositionChanged(PopupController.Popup popup, MouseEvent e, final Point glassCoords,
                                     final JTextComponent codecomp, boolean inPopup) {
        // Set before any timer call, because startCloseTimerIfNecessary reads it.
        this.fMouseInPopup = inPopup;

        boolean outside = !this.fMouseInPopup;
        if (outside) {

            // On Windows the mouse only counts as outside while the focus is not within the popup.
            if (PlatformInfo.isWindows()) {
                Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                outside = (focusOwner == null || !SwingUtilities.isDescendingFrom(focusOwner, popup.getPopupView().getComponent()));
            }
        }

        if (outside) {

            if (e.getID() == MouseEvent.MOUSE_CLICKED || e.getID() == MouseEvent.MOUSE_RELEASED) {
                closeImmediately(popup);
                
            } else {

                // Otherwise check whether the mouse is over the padded anchor area.
                final Interval interval = popup.getMappedInfoLocation().getCurrentInterval();
                if (interval != null) {
                    // The safe zone is the union of one padded rectangle per character of the
                    // anchor interval. Offsets that cannot be mapped to view coordinates are
                    // skipped.
                    Area safeZone = new Area();
                    for (int i = 0; i < interval.getLength(); ++i) {
                        try {
                            Rectangle anchorBounds = codecomp.modelToView(i + interval.getStart());
                            if (anchorBounds != null) {
                                Rectangle bounds = growRectangleFromFont(anchorBounds, codecomp);
                                safeZone.add(new Area(bounds));
                            }
                        } catch (BadLocationException ex) {
                            // Ignore.
                        }
                    }

                    if (safeZone.contains(glassCoords)) {
                        outside = false;
                    }
                }
            }
        }

        if (!outside) {
            stopCloseTimer();
        } else  {
            startCloseTimerIfNecessary(popup);
        }
    }

    /**
     * No close timer starts while the mouse is in the popup, whether the trigger is mouse
     * movement, window deactivation or focus loss.
     */
    private void startCloseTimerIfNecessary(PopupController.Popup popup) {
        if (!this.fMouseInPopup) {
            startCloseTimer(popup);
        }
    }

    // Pads the anchor rectangle by a fraction of the font size, limited to the component's bounds.
    private Rectangle growRectangleFromFont(Rectangle r, Component source) {
        final Rectangle bounds = source.getBounds();
        final int padding = (int)(source.getFont().getSize()*getSafeZonePaddingRatio());
        final int x1 = Math.max(0, r.x - padding);
        final int y1 = Math.max(0, r.y - padding);
        r.setRect(x1, y1,
                  (int)Math.min(bounds.getMaxX() - x1, r.width + 2*padding),
                  (int)Math.min(bounds.getMaxY() - y1, r.height + 2*padding));
        return r;
    }

    private void startCloseTimer(PopupController.Popup popup) {
        // A different popup cancels the pending timer and becomes the target. For the same popup
        // with a timer already running, the call returns so the grace period is not restarted.
        if (Utilities.areValuesDifferent(fPopup, popup)) {
            stopCloseTimer();
            fPopup = popup;
        } else if (fTimer != null) {
            return;
        }

        if (fTimer == null && fPopup != null) {
            fTimer = new Timer(getExitedGracePeriod(), new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (fPopup != null) {
                        fPopup.close();
                        fPopup = null;
                    }
                }
            });
            // Fires once, closing the popup after the exited grace period.
            fTimer.setRepeats(false);
            fTimer.start();
        }
    }

    private void stopCloseTimer() {
        if (fTimer != null) {
            fTimer.stop();
            fTimer = null;
            fPopup = null;
        }
    }

    private void closeImmediately(PopupController.Popup popup) {
        // When the popup is the timer's target, the timer is also cancelled so it cannot close the
        // popup again later.
        if (popup.equals(fPopup)) {
            popup.close();
            stopCloseTimer();
        } else {
            popup.close();
        }
    }

    @Override
    public int getRefocusGracePeriod() {
        return fRefocusGracePeriod;
    }

    public void setExitedGracePeriod(int ms) {
        fExitedGracePeriod = ms;
    }

    public void setRefocusGracePeriod(int ms) {
        fRefocusGracePeriod = ms;
    }

    /**
     * @return The amount of time, in milliseconds, to wait before closing the popup
     * after the mouse exits the safe zone and neither component of the popup has focus.
     */
    public int getExitedGracePeriod() {
        return fExitedGracePeriod;
    }
    
    public double getSafeZonePaddingRatio() {
        return fSafeZonePaddingRatio;
    }
    
    /**
     * @param ratio Set to the ratio of the size of the hot zone relative to its default
     * size in pixels. The default hot zone is a tall, narrow rectangle surrounding each
     * character in the anchor of a popup. So, if the hot zone is currently defined
     * tightly by the anchor, setting this property to a number greater than 0.0 will
     * make hot zone taller and wider while the popup remains showing. The default
     * ratio is 0.2, which translates into a padding of 1 pixel for every 5 pixels
     * of text size. So for example, if the font is 10px tall, a padding of 2px will be
     * added all the way around the hot zone.
     */
    public void setSafeZonePaddingRatio(double ratio) {
        // Clamped to [0, 1]; for example 1.5 becomes 1 and -0.3 becomes 0.
        fSafeZonePaddingRatio = Math.max(0, Math.min(ratio, 1));
    }
}

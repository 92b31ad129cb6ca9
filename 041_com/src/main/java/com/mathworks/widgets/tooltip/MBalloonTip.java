package com.mathworks.widgets.tooltip;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.BalloonTip;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.event.PopupMenuListener;

/**
 * {@link com.mathworks.widgets.tooltip.MBalloonTip} is a subclass of {@link com.jidesoft.tooltip.BalloonTip} that
 * supports PopupMenuEvent listeners.
 */
class MBalloonTip extends BalloonTip {
    static {
        // Runs once when the class loads, before any tip of this type is constructed.
        MJUtilities.initJIDE();
    }

    /**
     * Vector synchronizes add and remove. Listeners reach a popup only when it is customized, so
     * ones added later miss popups already built.
     */
    private List<PopupMenuListener> fPopupListeners = new Vector<PopupMenuListener>();

    /**
     * Creates a new {@link BalloonTip} tied to target.
     *
     * @param target The component the tip is tied to.
     */
    MBalloonTip(Component target) {
        super(target);
    }

    void addPopupMenuListener(PopupMenuListener listener) {
        fPopupListeners.add(listener);
    }

    void removePopupMenuListener(PopupMenuListener listener) {
        fPopupListeners.remove(listener);
    }

    @Override
    protected void customizePopup(JidePopup popup) {
        // Listeners are attached after the superclass customization, every time a popup is
        // customized.
        super.customizePopup(popup);
        popup.setDefaultMoveOperation(-1);
        for (PopupMenuListener listener : fPopupListeners) {
            popup.addPopupMenuListener(listener);
        }
    }
}

package com.mathworks.toolstrip.components;

import javax.swing.JToggleButton;

/**
 * The model of a drop-down button: a toggle whose selected state means the popup is open, with
 * the listener that supplies the popup and the shower that places it.
 */
public class DropDownButtonModel extends JToggleButton.ToggleButtonModel {
    private PopupListener fPopupListener;
    private PopupShower fPopupShower;

    public PopupListener getPopupListener() {
        return fPopupListener;
    }

    public void setPopupListener(PopupListener popupListener) {
        fPopupListener = popupListener;
    }

    public PopupShower getPopupShower() {
        return fPopupShower;
    }

    public void setPopupShower(PopupShower popupShower) {
        fPopupShower = popupShower;
    }
}

package com.mathworks.toolstrip.components;

import javax.swing.JComponent;

/**
 * Supplies the popup of a drop-down control when it opens: the listener hands the popup
 * component to the callback, which shows it.
 */
public interface PopupListener {
    void onPopupEvent(JComponent caller, PopupCallback callback);

    interface PopupCallback {
        void show(JComponent popup);
    }
}

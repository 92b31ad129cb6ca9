package com.mathworks.toolstrip.components;

import com.mathworks.desktop.overlay.Overlay;
import javax.swing.JComponent;

/**
 * Shows a drop-down control's popup in place of the default popup placement.
 */
public interface PopupShower {
    Overlay showPopup(JComponent popup);
}

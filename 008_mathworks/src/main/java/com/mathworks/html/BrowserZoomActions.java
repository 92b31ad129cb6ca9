package com.mathworks.html;

import javax.swing.Action;

/**
 * Supplies the Swing actions that zoom the browser in and out.
 */
public interface BrowserZoomActions {
    Action getZoomInAction();

    Action getZoomOutAction();
}

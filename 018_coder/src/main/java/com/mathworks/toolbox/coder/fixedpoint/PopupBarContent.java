/*
 * Contract for what PopupBar shows: it builds its component around a supplied close button and is
 * told when the bar activates and closes it.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJButton;

import javax.swing.JComponent;

public interface PopupBarContent {

    JComponent createComponent(MJButton closeButton);

    void activate();

    void close();

    public String getCloseButtonText();
}

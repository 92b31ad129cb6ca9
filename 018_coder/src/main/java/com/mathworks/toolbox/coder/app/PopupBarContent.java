/*
 * Content shown by PopupBar: it builds its component around the supplied close button, then is
 * activated and later closed.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJButton;

import javax.swing.JComponent;

/**
 * Content for {@link PopupBar}s.
 */
public interface PopupBarContent {
    JComponent createComponent(MJButton close);

    void activate();

    void close();

    String getCloseButtonText();
}

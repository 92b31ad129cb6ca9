package com.mathworks.mwt;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/** A link in a window's chain of focus: gets focus events, clicks and the keys that move focus. */
public interface MWFocusChain {
    void focusEvent(FocusEvent e);

    void focusMousePressed(MouseEvent e);

    void focusSwitch(KeyEvent e);
}

/*
 * Contract for a window that hosts one popup view, can be shown at a screen point and hit-tested
 * against one, can be sized for a component, and can be closed.
 */
package com.mathworks.toolbox.coder.nide;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

public interface PopupContainer {
    void setPopupView(final PopupView view);

    void close();

    boolean contains(final Point screenLocation);

    Window getComponent();

    void show(final Point screenLocation);

    void setPopupRect(final Component component, final Rectangle rectangle);
}

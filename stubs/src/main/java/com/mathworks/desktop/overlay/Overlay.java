package com.mathworks.desktop.overlay;

import com.mathworks.util.Disposable;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;

/*
 * Stand-in for the host desktop framework's overlay library (com.mathworks.desktop.overlay), not
 * served by any registry: popups shown in the layered pane of a window, placed by constraints and
 * dismissed by a click elsewhere.
 */
public interface Overlay extends Disposable {
    enum Mode {
        AUTO, MODAL, MODELESS
    }

    Component getComponent();

    /** The overlay's bounds in the given root window. */
    Rectangle layout(Window window);

    OverlayType getType();
}

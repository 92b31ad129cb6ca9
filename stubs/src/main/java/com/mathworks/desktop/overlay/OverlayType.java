package com.mathworks.desktop.overlay;

/*
 * Stand-in for the host desktop framework's overlay library (com.mathworks.desktop.overlay), not
 * served by any registry: popups shown in the layered pane of a window, placed by constraints and
 * dismissed by a click elsewhere.
 */
public class OverlayType {
    private final int fLayer;
    private final Overlay.Mode fMode;
    private final boolean fDismissOnOutsideClick;

    public OverlayType(int layer, Overlay.Mode mode, boolean dismissOnOutsideClick) {
        fLayer = layer;
        fMode = mode;
        fDismissOnOutsideClick = dismissOnOutsideClick;
    }

    public int getLayer() {
        return fLayer;
    }

    public Overlay.Mode getMode() {
        return fMode;
    }

    public boolean isDismissOnOutsideClick() {
        return fDismissOnOutsideClick;
    }
}

package com.mathworks.desktop.overlay;

/*
 * Stand-in for the host desktop framework's overlay library (com.mathworks.desktop.overlay), not
 * served by any registry: popups shown in the layered pane of a window, placed by constraints and
 * dismissed by a click elsewhere.
 */
public enum AnchorPosition {
    NORTHWEST, NORTHEAST, SOUTHWEST, SOUTHEAST
}

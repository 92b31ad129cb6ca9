package com.mathworks.toolstrip.components;

/**
 * Where a button's text goes: below the icon (VERTICAL), beside it (HORIZONTAL), or as the
 * section's layout decides (AUTO).
 */
public enum ButtonOrientation {
    AUTO, VERTICAL, HORIZONTAL
}

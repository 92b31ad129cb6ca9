package com.mathworks.toolstrip.components.popups;

/**
 * How the items of a popup list show: text only, a small icon and text, the text with its
 * description on one line, an icon with the description below, or a large icon and text.
 */
public enum ListStyle {
    TEXT_ONLY, ICON_TEXT, SINGLE_LINE_DESCRIPTION, ICON_TEXT_DESCRIPTION, LARGE_ICON_TEXT
}

package com.mathworks.html;

/**
 * The standard actions of an HTML component; each one's label is "action.label." and its name in
 * lower case, in the bundle RES_HtmlPanel.
 */
public enum StandardHtmlActionId {
    GO_BACK,
    GO_FORWARD,
    RELOAD,
    HOME,
    FIND,
    COPY,
    PRINT,
    SAVE_AS,
    VIEW_SOURCE
}

package com.mathworks.mlwidgets.html;

/**
 * The actions an HTML component offers beside the standard ones: they hand the selected text to
 * the command line (open it, evaluate it, show its help).
 */
public enum MatlabHtmlActionId {
    OPEN_SELECTION,
    EVALUATE_SELECTION,
    HELP_ON_SELECTION
}

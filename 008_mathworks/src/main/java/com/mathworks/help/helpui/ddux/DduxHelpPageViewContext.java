/*
 * Identifies where a help page was viewed, with each constant carrying a readable label, returned
 * by getContext, for page-view logging.
 */
package com.mathworks.help.helpui.ddux;

public enum DduxHelpPageViewContext {
    JS_HELP_BROWSER("Help Browser"),
    JAVA_HELP_BROWSER("Java Help Browser"),
    CSH_HELP_WINDOW("CSH Help Window"),
    F1_HELP_POPUP("F1 Help Popup"),
    FUNCTION_BROWSER("Function Browser"),
    PLOT_PICKER("Plot Picker"),
    FUNCTION_HINTS("Function Hints"),
    CLASSIC_HELP_BROWSER("Classic Help Browser"),
    OTHER_HELP_VIEWER("Other Help Viewer");
    
    private final String fContext;
    DduxHelpPageViewContext(String context) {
        fContext = context;
    }
    public String getContext() {
        return fContext;
    }
}

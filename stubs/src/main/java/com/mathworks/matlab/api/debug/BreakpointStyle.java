package com.mathworks.matlab.api.debug;

import java.awt.Color;

/*
 * Stand-in for the host debugger's interface com.mathworks.matlab.api.debug.BreakpointStyle (in no
 * part): how a breakpoint mark is filled. Called members only.
 */
public interface BreakpointStyle {
    /** The fill of a plain breakpoint. */
    Color DEFAULT_BACKGROUND_COLOR = Color.RED;

    Color getBackgroundColor();
}

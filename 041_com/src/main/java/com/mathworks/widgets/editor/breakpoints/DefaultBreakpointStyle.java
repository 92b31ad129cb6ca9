/*
 * Fixed set of breakpoint styles, each holding one background color returned by
 * getBackgroundColor; SINGLE takes DEFAULT_BACKGROUND_COLOR, which is not declared in this enum.
 */
package com.mathworks.widgets.editor.breakpoints;

import com.mathworks.matlab.api.debug.BreakpointStyle;

import java.awt.Color;

public enum DefaultBreakpointStyle implements BreakpointStyle {
    OUT_OF_SYNC(Color.GRAY), SINGLE(DEFAULT_BACKGROUND_COLOR), CONDITIONAL(Color.yellow.brighter()), MULTIPLE(Color.blue);
    
    private final Color fBackgroundColor;
    
    private DefaultBreakpointStyle(final Color backgroundColor) {
        fBackgroundColor = backgroundColor;
    }

    @Override
    public Color getBackgroundColor() {
        return fBackgroundColor;
    }

}

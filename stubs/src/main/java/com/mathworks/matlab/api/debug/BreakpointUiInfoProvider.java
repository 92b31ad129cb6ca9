package com.mathworks.matlab.api.debug;

import java.util.Collection;

/*
 * Stand-in for the host debugger's interface com.mathworks.matlab.api.debug.BreakpointUiInfoProvider
 * (in no part): the tool tip and the style of a line's breakpoints. Called members only.
 */
public interface BreakpointUiInfoProvider<T extends Breakpoint> {
    String generateToolTipText(Collection<T> breakpoints, boolean areLive, boolean wasThereAnError);

    BreakpointStyle getBreakpointStyle(Collection<T> breakpoints, boolean areLive);
}

package com.mathworks.matlab.api.debug;

import java.util.Collection;

import javax.swing.JPopupMenu;

/*
 * Stand-in for the host debugger's interface com.mathworks.matlab.api.debug.BreakpointMarginPopUpMenu
 * (in no part): builds the context menu of a line of the breakpoint margin. Called members only.
 */
public interface BreakpointMarginPopUpMenu<T extends Breakpoint> {
    JPopupMenu buildPopupMenu(int zeroBasedLine, Collection<T> breakpointsAtLine, int numberOfPossibleInLineBreakpoints);
}

package com.mathworks.matlab.api.debug;

/*
 * Stand-in for the host debugger's interface com.mathworks.matlab.api.debug.BreakpointMargin (in no
 * part): the margin of an editor that shows breakpoints of type T. No caller calls a member of it.
 */
public interface BreakpointMargin<T> {
}

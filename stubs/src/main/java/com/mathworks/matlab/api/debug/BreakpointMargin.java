package com.mathworks.matlab.api.debug;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.debug.BreakpointMargin (in no
 * part): the margin of an editor that shows and sets its breakpoints of type T. The coder's editor
 * names it and has none; no member is called.
 */
public interface BreakpointMargin<T> {
}

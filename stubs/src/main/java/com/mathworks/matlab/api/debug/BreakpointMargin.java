package com.mathworks.matlab.api.debug;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.debug.BreakpointMargin (in no
 * part): the margin of an editor that shows and sets its breakpoints of type T. The coder's editor
 * names it and has none. Called members only.
 */
public interface BreakpointMargin<T> {
    /** Whether the breakpoints shown are those the debugger holds (the editor's text is saved). */
    void setLive(boolean live);
}

package com.mathworks.matlab.api.debug;

/*
 * Stand-in for the host debugger's interface com.mathworks.matlab.api.debug.Breakpoint (in no
 * part): a breakpoint on a line of a file. Called members only.
 */
public interface Breakpoint {
    int getZeroBasedLineNumber();

    boolean isEnabled();

    /** The same breakpoint moved to another zero-based line. */
    Breakpoint deriveBreakpoint(int zeroBasedLineNumber);
}

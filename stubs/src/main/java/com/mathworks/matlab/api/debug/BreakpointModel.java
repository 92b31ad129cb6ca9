package com.mathworks.matlab.api.debug;

import java.util.Collection;

/*
 * Stand-in for the host debugger's interface com.mathworks.matlab.api.debug.BreakpointModel (in no
 * part): the breakpoints of one file. Called members only.
 */
public interface BreakpointModel<T extends Breakpoint> {
    Collection<T> getBreakpointsAt(int zeroBasedLine);

    int getNumberOfPossibleInLineBreakpoints(int zeroBasedLine);

    boolean areBreakpointsLive();

    boolean wasThereAnError();
}

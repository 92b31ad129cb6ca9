package com.mathworks.matlab.api.debug;

/*
 * Stand-in for the host debugger's interface com.mathworks.matlab.api.debug.ExecutionArrowMargin (in
 * no part): the margin of an editor that shows the line being run. No caller calls a member of it.
 */
public interface ExecutionArrowMargin {
}

package com.mathworks.matlab.api.debug;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.debug.ExecutionArrowMargin (in no
 * part): the margin of an editor that shows where a paused run stands. The coder's editor names it and
 * has none; no member is called.
 */
public interface ExecutionArrowMargin {
}

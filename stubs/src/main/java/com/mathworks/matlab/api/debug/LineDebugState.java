package com.mathworks.matlab.api.debug;

/*
 * Stand-in for the host debugger's enum com.mathworks.matlab.api.debug.LineDebugState (in no part):
 * where a line stands in a paused run's stack. The constants its callers name.
 */
public enum LineDebugState {
    TOP_OF_STACK, EXITING_STACK, IN_STACK, NOT_ON_STACK
}

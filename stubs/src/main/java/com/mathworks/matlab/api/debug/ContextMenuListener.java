package com.mathworks.matlab.api.debug;

/*
 * Stand-in for the host debugger's interface com.mathworks.matlab.api.debug.ContextMenuListener (in
 * no part): told of a click on a line of the breakpoint margin. Called members only.
 */
public interface ContextMenuListener {
    void respondToClick(int zeroBasedLine);
}

package com.mathworks.matlab.api.debug;

import java.util.EnumSet;

/*
 * Stand-in for the host debugger's interface com.mathworks.matlab.api.debug.ExecutionDisplayAdapter
 * (in no part): the run state of each line of an editor, for its execution arrow. Called members
 * only.
 */
public interface ExecutionDisplayAdapter {
    void addListener(RepaintListener listener);

    void removeListener(RepaintListener listener);

    EnumSet<LineDebugState> getLineDebugState(int line);

    void dispose();

    /** Told when the run state changed and the arrow must be painted again. */
    interface RepaintListener {
        void repaintNeeded();
    }
}

package com.mathworks.mlservices;

/*
 * Stand-in for the host's debugger event interface com.mathworks.mlservices.MatlabDebugObserver
 * (in no part): told of the engine's debugger events. Called members only.
 */
public interface MatlabDebugObserver {
    void doDBStop(String fileName, int lineNo);

    void doDBClearAll();

    void doDBCont();

    void doDBQuit();

    void doSetBreakpoints(String fileName, int[] lines);

    void doRemoveBreakpoints(String fileName, int[] lines);

    void doStopConditions(int conditions);

    void doDebugMode(boolean inDebugMode);

    void doDbupDbdownChange(String fileName, int level);

    void doWorkspaceChange(MatlabDebugServices.StackInfo stackInfo);
}

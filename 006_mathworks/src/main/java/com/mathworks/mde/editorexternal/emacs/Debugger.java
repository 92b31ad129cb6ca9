package com.mathworks.mde.editorexternal.emacs;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.util.StringUtils;

/**
 * The Emacs link's debugger: runs the debugger requests that Emacs sends (MCommand) as the
 * engine's debugger commands, and tells Emacs of the engine's debug events (DebugEventHandler,
 * registered once the link is made). The stop conditions it toggles are kept here, as the bits
 * DebugEventHandler.doStopConditions reads: 1 error, 2 warning, 4 caught error, 8 NaN or Inf.
 * Lines in the events are zero-based, as the engine's debug events count them.
 */
class Debugger {
    private static final int STOP_IF_ERROR = 1;
    private static final int STOP_IF_WARNING = 2;
    private static final int STOP_IF_CAUGHT_ERROR = 4;
    private static final int STOP_IF_NAN_INF = 8;
    private static final char BREAKPOINT_SEPARATOR = '\u0001';

    private DebugEventHandler fEvents;
    private volatile boolean fInDebugMode;
    private int fStopConditions;

    /** The debug events reach Emacs from the first request on, when the link is up. */
    private synchronized DebugEventHandler events() {
        if (fEvents == null) {
            fEvents = new DebugEventHandler() {
                @Override
                public void doDebugMode(boolean debugMode) {
                    fInDebugMode = debugMode;
                    super.doDebugMode(debugMode);
                }
            };
            MatlabDebugServices.addDefaultObserverListener(fEvents);
        }
        return fEvents;
    }

    void setBreakpoint(String fileName, int line) {
        events();
        eval("dbstop ('" + StringUtils.quoteSingleQuotes(fileName) + "', '" + line + "')", null);
        events().doSetBreakpoints(fileName, new int[] {line - 1});
    }

    void clearBreakpoint(String fileName, int line) {
        events();
        eval("dbclear ('" + StringUtils.quoteSingleQuotes(fileName) + "', '" + line + "')", null);
        events().doRemoveBreakpoints(fileName, new int[] {line - 1});
    }

    void clearBreakpoints() {
        events();
        MatlabDebugServices.dbCommandNoEcho(8);
        events().doDBClearAll();
    }

    /** Tells Emacs the breakpoints the engine has in the file (its mdbstatus list). */
    void initBreakpoints(final String fileName) {
        events();
        eval("mdbstatus ('" + StringUtils.quoteSingleQuotes(fileName) + "')", new CompletionObserver() {
            public void completed(int status, Object result) {
                if (!(result instanceof String)) {
                    return;
                }
                String list = (String) result;
                for (int i = 0; i < list.length(); i = list.indexOf(';', i) + 1) {
                    int end = list.indexOf(BREAKPOINT_SEPARATOR, i);
                    if (end <= i || list.indexOf(';', i) < 0) {
                        break;
                    }
                    events().doSetBreakpoints(fileName, new int[] {Integer.parseInt(list.substring(i, end)) - 1});
                }
            }
        });
    }

    void step() {
        events();
        MatlabDebugServices.dbCommand(1);
    }

    void stepIn() {
        events();
        MatlabDebugServices.dbCommand(2);
    }

    void stepOut() {
        events();
        MatlabDebugServices.dbCommand(3);
    }

    void cont() {
        events();
        MatlabDebugServices.dbCommand(4);
    }

    void exit_debug_mode() {
        events();
        MatlabDebugServices.dbCommand(5);
    }

    void toggleStopIfError() {
        toggleStopIf(STOP_IF_ERROR, "error");
    }

    void toggleStopIfCaughtError() {
        toggleStopIf(STOP_IF_CAUGHT_ERROR, "caught error");
    }

    void toggleStopIfWarning() {
        toggleStopIf(STOP_IF_WARNING, "warning");
    }

    void toggleStopIfNanInf() {
        toggleStopIf(STOP_IF_NAN_INF, "naninf");
    }

    private synchronized void toggleStopIf(int condition, String name) {
        fStopConditions ^= condition;
        eval(((fStopConditions & condition) != 0 ? "dbstop if " : "dbclear if ") + name, null);
        getStopConditions();
    }

    synchronized void getStopConditions() {
        events().doStopConditions(fStopConditions);
    }

    boolean isInDebugMode() {
        events();
        return fInDebugMode;
    }

    /** The engine shows the stack; its stack events reach Emacs. */
    void getStackPosition() {
        events();
        MLExecuteServices.consoleEval("dbstack");
    }

    /** Moves the shown workspace up (positive) or down the stack, one frame a step. */
    void changeStackPosition(Integer delta) {
        events();
        for (int i = 0; i < Math.abs(delta.intValue()); i++) {
            MLExecuteServices.consoleEval(delta.intValue() > 0 ? "dbup" : "dbdown");
        }
    }

    private static void eval(String command, CompletionObserver observer) {
        if (Matlab.isMatlabAvailable()) {
            new Matlab().eval(command, observer);
        }
    }
}

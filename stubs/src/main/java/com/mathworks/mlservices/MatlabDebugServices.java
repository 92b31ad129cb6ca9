package com.mathworks.mlservices;

import com.mathworks.services.Prefs;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the host's debugger service com.mathworks.mlservices.MatlabDebugServices (in no
 * part). The engine stand-in stops in the debugger only where a file with breakpoints is run
 * (engineStopped tells the observers); the stack it reports is that one file; the debugger commands are sent to the engine as their commands (dbstep,
 * dbcont, ...). Graphical debugging follows the preference the desktop's Debug menu sets.
 * Called members only.
 */
public class MatlabDebugServices {
    private static final String GRAPHICAL_DEBUG_KEY = "EditorGraphicalDebugging";
    private static final String[] DB_COMMANDS = {
        null, "dbstep", "dbstep in", "dbstep out", "dbcont", "dbquit", null, null, "dbclear all"
    };

    private static final List sObservers = new ArrayList();

    private MatlabDebugServices() {
    }

    public static void addDefaultObserverListener(MatlabDebugObserver observer) {
        synchronized (sObservers) {
            sObservers.add(observer);
        }
    }

    public static void removeDefaultObserverListener(MatlabDebugObserver observer) {
        synchronized (sObservers) {
            sObservers.remove(observer);
        }
    }

    public static void unregisterObservers() {
        synchronized (sObservers) {
            sObservers.clear();
        }
    }

    /**
     * The engine's debug event: it stopped at the line (zero-based, as the engine counts in its
     * events) of the file. The observers hear
     * that the engine is in debug mode, then the stop.
     */
    public static void engineStopped(String fileName, int lineNo) {
        List observers;
        synchronized (sObservers) {
            observers = new ArrayList(sObservers);
        }
        for (Object o : observers) {
            ((MatlabDebugObserver) o).doDebugMode(true);
            ((MatlabDebugObserver) o).doDBStop(fileName, lineNo);
        }
    }

    public static boolean isGraphicalDebuggingEnabled() {
        return Prefs.getBooleanPref(GRAPHICAL_DEBUG_KEY, true);
    }

    /** The engine stand-in is never stopped at a keyboard prompt. */
    public static boolean isMatlabKeyboardMode() {
        return false;
    }

    /** Runs a debugger command, echoed in the Command Window. */
    public static void dbCommand(int command) {
        String text = commandText(command);
        if (text != null) {
            MLExecuteServices.executeCommand(text);
        }
    }

    /** Runs a debugger command without echo. */
    public static void dbCommandNoEcho(int command) {
        String text = commandText(command);
        if (text != null) {
            MLExecuteServices.consoleEval(text);
        }
    }

    private static String commandText(int command) {
        return command > 0 && command < DB_COMMANDS.length ? DB_COMMANDS[command] : null;
    }

    /** Asks the engine for its call stack (dbstack); the observer gets the engine's answer. */
    public static void executeDBstack(com.mathworks.jmi.Matlab matlab, com.mathworks.jmi.CompletionObserver observer) {
        matlab.eval("dbstack", observer);
    }

    /** The stack of an engine answer that holds one, else null (no stack: the base workspace). */
    public static StackInfo createStackInfo(Object stack) {
        return stack instanceof StackInfo ? (StackInfo) stack : null;
    }

    /** The call stack the debugger shows: files, lines, and which entry is current. */
    public static class StackInfo {
        private final String[] fFullFilenames;
        private final int[] fLineNumbers;
        private final int fCurrentEntryIndex;

        public StackInfo(String[] fullFilenames, int[] lineNumbers, int currentEntryIndex) {
            fFullFilenames = fullFilenames;
            fLineNumbers = lineNumbers;
            fCurrentEntryIndex = currentEntryIndex;
        }

        public String[] getFullFilenames() {
            return fFullFilenames;
        }

        public int[] getLineNumbers() {
            return fLineNumbers;
        }

        /** The stack's workspaces: each entry's function name (its file name less the extension). */
        public String[] getWorkspaceNames() {
            String[] names = new String[fFullFilenames.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = new java.io.File(fFullFilenames[i]).getName().replaceAll("\\.[^.]*$", "");
            }
            return names;
        }

        public int getCurrentEntryIndex() {
            return fCurrentEntryIndex;
        }
    }
}

/*
 * Shifts breakpoint line numbers after lines are inserted into or removed from a document, and
 * drops breakpoints that would not land on an executable line. adjustBreakpoints checks the
 * changed range and passes each breakpoint through adjustBreakpoint, collecting the results. A
 * breakpoint before the change, or on its first line when that line is executable, is kept
 * unchanged. Otherwise a copy is derived, moved by the line delta, if the CmdManager reports the
 * target line as executable. Anything else is discarded.
 */
package com.mathworks.widgets.editor.breakpoints;

import com.mathworks.matlab.api.debug.Breakpoint;
import com.mathworks.widgets.text.mcode.CmdManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

public class BreakpointAdjustmentUtils {

    public static enum EventType {
        INSERT, REMOVE
    }

    private BreakpointAdjustmentUtils() {
    }

    /**
     * Adjust the position of breakpoints based on a change in a document.
     * @param breakpoints old breakpoints
     * @param firstChangedLine the first line of the change, zero-based, inclusive
     * @param lastChangedLine the last line of the change, zero-based, exclusive
     * @param commandManager the command manager, which may be used to check whether a line is executable
     * @param eventType whether a line was inserted or removed
     * @return the adjusted list of breakpoints
     */
    public static <T extends Breakpoint> List<T> adjustBreakpoints(List<T> breakpoints,
            int firstChangedLine, int lastChangedLine, CmdManager commandManager, final EventType eventType) {
        // The changed range is first inclusive to last exclusive and must hold at least one line,
        // so the line delta is never zero.
        Validate.isTrue(firstChangedLine >= 0, "The line must be greater than or equal to zero.");
        Validate.isTrue(lastChangedLine >= 0, "The line must be greater than or equal to zero.");
        Validate.isTrue(firstChangedLine < lastChangedLine, "The first line must be before the last line.");

        List<T> newBreakpoints = new ArrayList<T>();
        for (Breakpoint breakpoint : breakpoints) {
            Breakpoint newBreakpoint = adjustBreakpoint(breakpoint, firstChangedLine, lastChangedLine, commandManager,
                    eventType);
            // A null result means the breakpoint was dropped, so the returned list can be shorter
            // than the input.
            if (newBreakpoint != null) {
                newBreakpoints.add((T) newBreakpoint);
            }
        }
        return newBreakpoints;
    }

    private static <T extends Breakpoint> T adjustBreakpoint(T breakpoint,
            int firstChangedLine, int lastChangedLine, CmdManager commandManager,
            EventType eventType) {
        Breakpoint newBreakpoint = null;
        int lineDelta = getLineDelta(firstChangedLine, lastChangedLine, eventType);
        int oldLineNumber = breakpoint.getZeroBasedLineNumber();
        int newLineNumber = oldLineNumber + lineDelta;
        if (shouldAddUnadjustedBreakpoint(oldLineNumber, firstChangedLine, commandManager)) {
            newBreakpoint = breakpoint;
        } else if (shouldAddAdjustedBreakpoint(eventType, oldLineNumber, newLineNumber, firstChangedLine,
                lastChangedLine, commandManager)) {
            newBreakpoint = breakpoint.deriveBreakpoint(newLineNumber);
        }
        return (T) newBreakpoint;
    }

    private static int getLineDelta(int firstChangedLine, int lastChangedLine,
            EventType eventType) {
        int absoluteLineDelta = lastChangedLine - firstChangedLine;
        return eventType == EventType.REMOVE ? -absoluteLineDelta : absoluteLineDelta;
    }

    private static boolean shouldAddUnadjustedBreakpoint(int oldLineNumber,
            int firstChangedLine, CmdManager commandManager) {
        boolean executableLine = commandManager.isExecutableLine(oldLineNumber);
        // && binds tighter than ||: a breakpoint before the change is always kept, while one on
        // the first changed line is kept only if that line is executable.
        return oldLineNumber < firstChangedLine || firstChangedLine == oldLineNumber && executableLine;
    }

    private static boolean shouldAddAdjustedBreakpoint(EventType eventType, int oldLineNumber,
            int newLineNumber, int firstChangedLine, int lastChangedLine, CmdManager commandManager) {
        boolean executableLine = commandManager.isExecutableLine(newLineNumber);
        return eventType == EventType.INSERT && oldLineNumber >= firstChangedLine && executableLine ||
                oldLineNumber >= lastChangedLine && executableLine;
    }

}

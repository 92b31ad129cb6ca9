/*
 * Singleton registry of per-file breakpoint lists for open files, together with a set of files
 * flagged as not listening to MATLAB. A file's list exists only between fileOpened and fileClosed,
 * and the package-level mutators assert that it exists. Every mutation, including open and close,
 * fires one ActionEvent whose source is the File and whose command is BREAKPOINTS_CHANGED.
 * Listeners are chained through AWTEventMulticaster. getColor turns the breakpoints on a line into
 * a marker colour.
 */
package com.mathworks.mde.editor.breakpoints;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class manages breakpoints for editor files.
 *
 */

public final class EditorBreakpoints {

    private static final EditorBreakpoints sInstance = new EditorBreakpoints();


    // Keep breakpoints for each open file in a list.

    public static final String BREAKPOINTS_CHANGED = "BreakpointsChanged";

    /**
     * Maps each File to a mutable list of Breakpoint; getAllBreakpoints returns copies, but
     * setBreakpoints stores the caller's list object itself.
     */
    private Map fBreakpointsPerFile = new HashMap();
    private ActionListener fBreakpointsChangedListener;
    /**
     * Files absent from this set count as listening, so the default for any file, opened or not,
     * is listening.
     */
    private Set fNotListeningToMatlabFiles = new HashSet();


    // Breakpoint colors
    public static final Color NOT_MATLAB_LISTENING_COLOR = Color.gray;
    public static final Color NON_CONDITIONAL_COLOR = new Color(0xFF, 0x61, 0x61);
    public static final Color CONDITIONAL_COLOR = Color.yellow.brighter();
    public static final Color MULTIPLE_COLOR = Color.blue;

    // Singleton.
    public static EditorBreakpoints getInstance() {
        return sInstance;
    }

    private EditorBreakpoints() {
    }

    // This method copies the breakpoints list prior to returning it.
    // The returned list is a new list containing the same set of Breakpoints.
    public List getAllBreakpoints(File file) {
        // With assertions off, an unknown file makes get return null, and the LinkedList copy
        // constructor then throws NullPointerException.
        assert fBreakpointsPerFile.get(file) != null;

        // Only the list is copied; the Breakpoint elements are shared, which suffices because
        // their fields are final.
        return new LinkedList((List) fBreakpointsPerFile.get(file));
    }

    public int getNumBreakpoints(File file) {
        final List breakpoints = (List) fBreakpointsPerFile.get(file);

        assert breakpoints != null;

        return breakpoints.size();
    }

    /**
     * The given list is stored as is, so later add and remove calls mutate it, and it must support
     * those operations.
     */
    void setBreakpoints(final File file, final List breakpoints) {
        fBreakpointsPerFile.put(file, breakpoints);
        fireChangedEvent(file);
    }

    void addBreakpoint(final File file, final Breakpoint breakpoint) {
        final List breakpoints = (List) fBreakpointsPerFile.get(file);

        assert breakpoints != null;

        // No duplicate check; the same breakpoint can be added twice.
        breakpoints.add(breakpoint);
        fireChangedEvent(file);
    }

    void removeBreakpoint(final File file, final Breakpoint breakpoint) {
        final List breakpoints = (List) fBreakpointsPerFile.get(file);

        assert breakpoints != null;

        // remove(Object) matches by equals and removes only the first equal entry; the event fires
        // even when nothing matched.
        breakpoints.remove(breakpoint);
        fireChangedEvent(file);
    }

    void removeBreakpointAt(final File file, final int lineNumber, final int anonIndex) {
        final List breakpoints = (List) fBreakpointsPerFile.get(file);

        assert breakpoints != null;

        // Stops at the first breakpoint matching both line and anonymous index; the event still
        // fires when none matched.
        for (Iterator it = breakpoints.iterator(); it.hasNext();) {
            final Breakpoint breakpoint = (Breakpoint) it.next();
            if (haveSameLineAndAnonIndex(breakpoint, lineNumber, anonIndex)) {
                it.remove();
                break;
            }
        }
        fireChangedEvent(file);
    }

    private static boolean haveSameLineAndAnonIndex(Breakpoint breakpoint, final int lineNumber, final int anonIndex) {
        return
            breakpoint.getLineNumber() == lineNumber &&
            breakpoint.getAnonymousIndex() == anonIndex;
    }


    void removeAllBreakpoints(final File file) {
        final List breakpoints = (List) fBreakpointsPerFile.get(file);

        assert breakpoints != null;

        breakpoints.clear();
        fireChangedEvent(file);
    }

    void setLineNumber(final File file, final Breakpoint breakpoint, final int lineNumber) {
        // An unchanged line number is a no-op with no event; otherwise the first equal entry is
        // replaced at the same index, so list order is kept.
        if (lineNumber != breakpoint.getLineNumber()) {
            final List breakpoints = (List) fBreakpointsPerFile.get(file);

            assert breakpoints != null;

            final int where = breakpoints.indexOf(breakpoint);
            assert where >= 0;
            breakpoints.remove(where);

            // add it back again with the new line number.
            breakpoints.add(where, breakpoint.deriveBreakpoint(lineNumber));

            fireChangedEvent(file);
        }
    }

    void setEnabledAndCondition(final File file,
                                       final Breakpoint oldBreakpoint,
                                       final boolean isEnabled,
                                       final String condition) {
        // A null condition is compared as "" to match Breakpoint's normalisation, so an enabled
        // unconditional breakpoint updated with (true, null) causes no change and no event.
        if (isEnabled != oldBreakpoint.isEnabled() || !(condition == null ? "" : condition).equals(oldBreakpoint.getCondition())) {
            final List breakpoints = (List) fBreakpointsPerFile.get(file);
            assert breakpoints != null;

            // The second derive normalises a null condition to the empty string.
            final Breakpoint newBreakpoint =
                oldBreakpoint.deriveBreakpoint(isEnabled).deriveBreakpoint(condition);

            final int where = breakpoints.indexOf(oldBreakpoint);
            assert where >= 0;
            breakpoints.remove(where);

            // add it back again with the new state and condition.
            breakpoints.add(where, newBreakpoint);

            fireChangedEvent(file);
        }
    }

    void fileOpened(final File file) {
        // Replaces any existing entry with an empty list, so opening an already known file
        // discards its breakpoints.
        fBreakpointsPerFile.put(file, new LinkedList());
        fireChangedEvent(file);
    }

    void fileClosed(final File file) {
        // Also clears the not-listening flag, so a reopened file starts out listening.
        fBreakpointsPerFile.remove(file);
        fNotListeningToMatlabFiles.remove(file);
        fireChangedEvent(file);
    }

    public void addListener(final ActionListener listener) {
        // Adding to a null chain yields the listener itself; removing the last listener yields
        // null, which fireChangedEvent then skips.
        fBreakpointsChangedListener = AWTEventMulticaster.add(fBreakpointsChangedListener, listener);
    }

    public void removeListener(final ActionListener listener) {
        fBreakpointsChangedListener = AWTEventMulticaster.remove(fBreakpointsChangedListener, listener);
    }

    private void fireChangedEvent(final File file) {
        if (fBreakpointsChangedListener != null) {
            assert file != null;

            fBreakpointsChangedListener.actionPerformed(new ActionEvent(file, ActionEvent.ACTION_PERFORMED, BREAKPOINTS_CHANGED));
        }
    }

    /**
     * Collects every breakpoint on the line, whatever its anonymous index, in stored order; the
     * result is a new list and is empty when none match.
     */
    List getBreakpointsAt(final File file, final int lineNumber) {
        final List result = new LinkedList();

        final List breakpoints = (List) fBreakpointsPerFile.get(file);

        assert breakpoints != null;

        for (final Iterator it = breakpoints.iterator(); it.hasNext(); ) {
            final Breakpoint bp = (Breakpoint) it.next();

            if (bp.getLineNumber() == lineNumber) {
                result.add(bp);
            }
        }

        return result;
    }

    Breakpoint getBreakpointAt(final File file, final int lineNumber, final int anonIndex) {
        final List breakpoints = (List) fBreakpointsPerFile.get(file);

        assert breakpoints != null;

        return getBreakpointAt(lineNumber, anonIndex, breakpoints);
    }

    /**
     * A null list gives null, as does a list with no match; otherwise the first match in list
     * order is returned.
     */
    static Breakpoint getBreakpointAt(final int lineNumber, final int anonIndex, final List breakpoints) {
        Breakpoint result = null;

        if (breakpoints != null) {
            for (Iterator it = breakpoints.iterator(); it.hasNext();) {
                Breakpoint bp = (Breakpoint) it.next();
                if (haveSameLineAndAnonIndex(bp, lineNumber, anonIndex)) {
                    result = bp;
                    break;
                }
            }
        }

        return result;
    }

    boolean breakpointsExistOnLine(final File file, final int lineNumber) {
        return getBreakpointsAt(file, lineNumber).size() > 0;
    }

    void setListeningToMatlab(final File file, final boolean listeningToMatlab) {
        // The event fires only when the flag actually changes.
        if (listeningToMatlab != isListeningToMatlab(file)) {
            if (! listeningToMatlab) {
                fNotListeningToMatlabFiles.add(file);
            } else {
                fNotListeningToMatlabFiles.remove(file);
            }

            fireChangedEvent(file);
        }
    }

    public boolean isListeningToMatlab(final File file) {
        return ! fNotListeningToMatlabFiles.contains(file);
    }

    public Set getFiles() {
        // The key set is a live view of the map, so it follows fileOpened and fileClosed, and
        // removing from it removes the file's list.
        return fBreakpointsPerFile.keySet();
    }

    /**
     * Returns the color for an ECL at the passed in file and line number
     * @param file to lookup
     * @param lineNumber line to look up
     * @return Color for that location
     */
    public Color getColor(final File file, final int lineNumber) {

        // The file should be an open file.
        assert getFiles().contains(file);

        final Color result;

        // The gray not-listening colour overrides any breakpoint state. Otherwise one conditional
        // breakpoint gives the brighter yellow, one unconditional breakpoint gives the red tone,
        // and two or more on the line, such as line code and @1, give blue.
        if (! isListeningToMatlab(file)) {
            result = NOT_MATLAB_LISTENING_COLOR;
        } else {
            final List breakpoints = getBreakpointsAt(file, lineNumber);

            if (breakpoints.size() == 1) {
                final Breakpoint bp = (Breakpoint) breakpoints.get(0);

                if (bp.isConditional()) {
                    result = CONDITIONAL_COLOR;
                } else {
                    result = NON_CONDITIONAL_COLOR;
                }
            } else if (breakpoints.size() > 1) {
                result = MULTIPLE_COLOR;
            } else {
                // No breakpoint on this line: fall back to the plain color.
                result = NON_CONDITIONAL_COLOR;
            }
        }

        return result;
    }

    static Class editorBreakpointsClass;
    /**
     * Rethrows a missing class as NoClassDefFoundError so callers need not handle the checked
     * exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cfe) {
            throw new NoClassDefFoundError(cfe.getMessage());
        }
    }
}

/*
 * Value object for one breakpoint: line number, enabled flag, condition text and
 * anonymous-function index, all final. Changes go through the deriveBreakpoint overloads, which
 * return a new instance with one field replaced. A null condition is normalised to the empty
 * string, so equality, hashing and the conditional test can rely on a non-null value. toString
 * picks one of eight localised message patterns from a resource bundle.
 */
package com.mathworks.mde.editor.breakpoints;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Immutable structure to represent a breakpoint.
 *
 */

public final class Breakpoint {

    private final int fLineNumber;
    private final boolean fEnabled;
    private final String fCondition;
    private final int fAnonymousIndex;

    private final static String EMPTY_CONDITION = "";

    private static final ResourceBundle sRes;


    static {
        // Loaded once at class initialisation; if the bundle is missing, getBundle throws
        // MissingResourceException and the class fails to initialise.
        sRes = ResourceBundle.getBundle("com.mathworks.mde.editor.resources.RES_Editor");
    }


    // Type id of a line breakpoint.
    public static final int LINE_BREAKPOINT = 0;

    // Construct a copy
    public Breakpoint copy() {
        return new Breakpoint(fLineNumber, fEnabled, fCondition, fAnonymousIndex);
    }

    public Breakpoint(final int lineNumber,
                      final boolean enabled,
                      final String condition) {
        // Index 0 marks a breakpoint on the line's ordinary code, as isAnonymous tests for a
        // nonzero index.
        this(lineNumber, enabled, condition, 0);

    }

    public Breakpoint(final int lineNumber,
                      final boolean enabled,
                      final String condition,
                      final int anonymousIndex) {
        fLineNumber = lineNumber;
        fEnabled = enabled;
        // Null becomes the empty string here, so every instance has a non-null condition; the
        // asserts in getCondition and isConditional and the equals comparison depend on this.
        fCondition = correctCondition(condition);
        fAnonymousIndex = anonymousIndex;
    }

    // Derive a new breakpoint with the same enabled/disabled state and the same condition from this breakpoint.
    public Breakpoint deriveBreakpoint(final int lineNumber) {
        return new Breakpoint(lineNumber, fEnabled, fCondition, fAnonymousIndex);
    }

    public int getLineNumber() {
        return fLineNumber;
    }

    // Derive a new breakpoint at the same line number and wth the same condition from this breakpoint.
    public Breakpoint deriveBreakpoint(final boolean enabled) {
        return new Breakpoint(fLineNumber, enabled, fCondition, fAnonymousIndex);
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    // Derive a new breakpoint at the same line number and with the same state from this breakpoint.
    public Breakpoint deriveBreakpoint(final String condition) {
        // Passing null or "" clears the condition, which makes the derived breakpoint
        // unconditional.
        return new Breakpoint(fLineNumber, fEnabled, correctCondition(condition), fAnonymousIndex);
    }

    public String getCondition() {
        assert fCondition != null;
        return fCondition;
    }

    public boolean isConditional() {
        assert fCondition != null;
        // Only the exact empty string counts as unconditional; a condition of spaces is treated as
        // conditional.
        return !fCondition.equals(EMPTY_CONDITION);
    }

    public boolean isAnonymous() {
        // Any nonzero index counts, including negative values.
        return fAnonymousIndex != 0;
    }

    public int getAnonymousIndex() {
        return  fAnonymousIndex;
    }

    private String correctCondition(final String condition) {
        return condition == null ? EMPTY_CONDITION : condition;
    }

    static Class breakpointClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cfe) {
            throw new NoClassDefFoundError(cfe.getMessage());
        }
    }

    public String toString() {
        final ResourceBundle res = sRes;
        String strIndex = null;
        // Wraps the condition in single quotes, so x>3 becomes 'x>3'; it is built even for
        // unconditional breakpoints but passed only to the conditional patterns.
        final String conditionSuffix = "'" + getCondition() + "'";

        final String result;
        // The three flags select among eight keys: E or D for enabled or disabled, L for a line
        // breakpoint or AN for an anonymous one, and a WC suffix when conditional. For example, an
        // enabled breakpoint with index 2 and condition k==1 formats dialog.breakpointStringEANWC
        // with "2" and "'k==1'".
        if (! isAnonymous()) {
            if (isEnabled()) {
                if (! isConditional()) {
                    result = res.getString("dialog.breakpointStringEL");
                } else {
                    result = MessageFormat.format(res.getString("dialog.breakpointStringELWC"),
                                                          conditionSuffix.toString());
                }
            } else {
                if (! isConditional()) {
                    result = res.getString("dialog.breakpointStringDL");
                } else {
                    result = MessageFormat.format(res.getString("dialog.breakpointStringDLWC"),
                                                  conditionSuffix.toString());
                }
            }
        } else {
            if (isEnabled()) {
                if (! isConditional()) {
                    result = MessageFormat.format(res.getString("dialog.breakpointStringEAN"), Integer.toString(fAnonymousIndex));
                } else {
                    result = MessageFormat.format(res.getString("dialog.breakpointStringEANWC"),
                                                  Integer.toString(fAnonymousIndex), conditionSuffix);
                }
            } else {
                if (! isConditional()) {
                    result = MessageFormat.format(res.getString("dialog.breakpointStringDAN"), Integer.toString(fAnonymousIndex));
                } else {
                    result = MessageFormat.format(res.getString("dialog.breakpointStringDANWC"),
                                                  Integer.toString(fAnonymousIndex), conditionSuffix);
                }
            }
        }

        assert result != null;
        return result;
    }

    /**
     * Two breakpoints are equal when line number, state, anonymous index and condition match.
     */
    public boolean equals(Object obj) {
        final boolean equal;
        if (! (obj instanceof Breakpoint)) {
            equal = false;
        } else {
            Breakpoint other = (Breakpoint) obj;

            // Compares the same four fields that hashCode mixes, so equal breakpoints always hash
            // alike; calling equals on the condition is safe because it is never null.
            equal = (other.fLineNumber == fLineNumber &&
                     other.fEnabled == fEnabled &&
                     other.fAnonymousIndex == fAnonymousIndex &&
                     other.fCondition.equals(fCondition));
        }

        return equal;
    }

    public int hashCode() {
        int result = 17;

        result = 37 * result + fLineNumber;
        result = 37 * result + (fEnabled ? 0 : 1);
        result = 37 * result + fAnonymousIndex;
        result = 37 * result + fCondition.hashCode();

        return result;
    }
}

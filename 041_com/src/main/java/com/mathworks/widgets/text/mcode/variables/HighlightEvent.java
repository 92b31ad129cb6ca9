package com.mathworks.widgets.text.mcode.variables;

/**
 * Event describing a desire to highlight or remove highlights of a variable.  If
 * isRenaming() == true, then the last variable should remain highlighted, regardless of where
 * the current variable is.
 */
class HighlightEvent extends VariableEvent {
    private final boolean fRenaming; // If the variable is renaming, and should keep the last variable's highlights
    private final Variable fLastVariable;
    private final boolean fAlwaysHighlight;

    /**
     * The last variable is stored as given and may be null. Nothing here requires a renaming event
     * to carry a last variable; readers of isRenaming() must check for that themselves.
     */
    HighlightEvent(final Object source,
                   final boolean renaming,
                   final Variable currentVariable,
                   final Variable lastVariable,
                   final boolean alwaysHighlight) {
        super(source, currentVariable);
        fRenaming = renaming;
        fLastVariable = lastVariable;
        fAlwaysHighlight = alwaysHighlight;
    }

    /**
     * @return {@code true} if the variable is being renamed and the last variable's
     * highlights should be kept
     */
    public boolean isRenaming() {
        return fRenaming;
    }

    /**
     * @return {@link Variable} representing the last variable that was clicked before this
     * variable was highlighted
     */
    public Variable getLastVariable() {
        return fLastVariable;
    }

    /**
     * Returns the flag given at construction; this class attaches no further rule to it.
     */
    public boolean alwaysHighlight() {
        return fAlwaysHighlight;
    }
}

package com.mathworks.widgets.toolbars;

import com.mathworks.matlab.api.toolbars.ToolBarID;

/**
 * The default {@link ToolBarID} implementation.
 */
public class DefaultToolBarID implements ToolBarID {
    /**
     * There is no equals or hashCode override, so as a DefaultToolBars key two IDs with the same
     * name are different toolbars. Lookups need the same instance.
     */
    private final String fInternalName;
    private final String fDisplayName;
    private final boolean fAppendToPreviousRow;

    /**
     * Constructor for {@link ToolBarID}s that should not append.
     * Equivalent to {@code DefaultToolBarID(name, description, false)}.
     *
     * @param name for the command (Java URI, for example). Must not be null.
     * @param description is the text to display in Preference editors. Must not be null.
     */
    public DefaultToolBarID(String name, String description) {
        this(name, description, false);
    }

    /**
     * Constructor.
     *
     * @param name for the command (Java URI, for example). Must not be null.
     * @param description is the text to display in Preference editors. Must not be null.
     * @param appendToPreviousRow Returned by {@link #appendToPreviousRow()}.
     */
    public DefaultToolBarID(String name, String description, boolean appendToPreviousRow) {
        // Values are stored as given. The constructor itself performs no null check.
        fInternalName = name;
        fDisplayName = description;
        fAppendToPreviousRow = appendToPreviousRow;
    }

    public String getInternalName() {
        return fInternalName;
    }

    public String getDisplayName() {
        return fDisplayName;
    }

    public boolean appendToPreviousRow() {
        return fAppendToPreviousRow;
    }

    @Override
    public String toString() {
        // The internal name is what appears in the DefaultToolBars error messages.
        return fInternalName;
    }
}

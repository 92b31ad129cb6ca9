package com.mathworks.widgets.toolbars;

import com.mathworks.matlab.api.toolbars.ToolBarGroupID;

import org.apache.commons.lang.Validate;

/**
 * Default implementation of a {@link ToolBarGroupID}.
 */
public final class DefaultToolBarGroupID implements ToolBarGroupID {
    /**
     * There is no equals or hashCode override, so map lookups compare by identity. The same
     * instance must be passed to the builder's constructor and to add.
     */
    private final String fName;

    /**
     * Constructor.
     * @param name of the grouping (URI of the Java class, for example).
     * Must not be null or empty.
     */
    public DefaultToolBarGroupID(String name)
    {
        // Rejects both null and "" with IllegalArgumentException.
        Validate.notEmpty(name);
        fName = name;
    }

    @Override
    public String toString() {
        return fName;
    }
}

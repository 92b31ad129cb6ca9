package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.util.Locale;

/**
 * Enumeration of different kinds of variables.
 */
public enum VariableKind {

    /**
     * Represents a regular input variable.
     */
    INPUT,

    /**
     * Represents a regular output variable.
     */
    OUTPUT,

    /**
     * Represents a persistent variable.
     */
    PERSISTENT,

    /**
     * Represents a local variable
     */
    LOCAL;

    /**
     * Returns the proper label for this enum value.
     * @return the label
     */
    public String getLabel() {
        // The resource key comes from the lower-cased constant name, so PERSISTENT reads
        // "f2f.group.persistent". The English locale keeps the key independent of the default
        // locale.
        return CoderResources.getString("f2f.group." + toString().toLowerCase(Locale.ENGLISH));
    }
}

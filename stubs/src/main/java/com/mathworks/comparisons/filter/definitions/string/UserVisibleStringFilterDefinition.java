/*
 * Stand-in for the host comparison tool's filter definition of a string the user typed
 * (com.mathworks.comparisons.filter.definitions.string.UserVisibleStringFilterDefinition).
 */
package com.mathworks.comparisons.filter.definitions.string;

import com.mathworks.comparisons.filter.definitions.IDBackedFilterDefinition;

public class UserVisibleStringFilterDefinition extends IDBackedFilterDefinition {
    private final String fString;

    public UserVisibleStringFilterDefinition(String id, String string) {
        super(id, "UserVisibleString");
        fString = string;
    }

    public String getString() {
        return fString;
    }
}

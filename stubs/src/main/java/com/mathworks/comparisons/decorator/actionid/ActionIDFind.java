/*
 * Stand-in for the host comparison tool's action ID of find (com.mathworks.comparisons.decorator.actionid.ActionIDFind).
 */
package com.mathworks.comparisons.decorator.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

public final class ActionIDFind extends ComparisonActionID {
    private static final ActionIDFind INSTANCE = new ActionIDFind();

    private ActionIDFind() {
        super("Find", "find", "Comparison");
    }

    public static ActionIDFind getInstance() {
        return INSTANCE;
    }
}

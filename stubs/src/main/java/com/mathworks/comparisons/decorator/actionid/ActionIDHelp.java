/*
 * Stand-in for the host comparison tool's ID of the help action (com.mathworks.comparisons.decorator.actionid.ActionIDHelp).
 */
package com.mathworks.comparisons.decorator.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

public final class ActionIDHelp extends ComparisonActionID {
    private static final ActionIDHelp INSTANCE = new ActionIDHelp();

    private ActionIDHelp() {
        super("Help", "help", "Comparison");
    }

    public static ActionIDHelp getInstance() {
        return INSTANCE;
    }
}

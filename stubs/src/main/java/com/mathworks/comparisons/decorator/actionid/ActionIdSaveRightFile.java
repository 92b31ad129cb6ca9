/*
 * Stand-in for the host comparison tool's action ID of saving the right (merge target) file (com.mathworks.comparisons.decorator.actionid.ActionIdSaveRightFile).
 */
package com.mathworks.comparisons.decorator.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

public final class ActionIdSaveRightFile extends ComparisonActionID {
    private static final ActionIdSaveRightFile INSTANCE = new ActionIdSaveRightFile();

    private ActionIdSaveRightFile() {
        super("Save", "save_right_file", "Comparison");
    }

    public static ActionIdSaveRightFile getInstance() {
        return INSTANCE;
    }
}

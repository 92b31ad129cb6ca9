/*
 * Stand-in for the host comparison tool's action ID of saving the right (merge target) file under a new name (com.mathworks.comparisons.decorator.actionid.ActionIdSaveRightFileAs).
 */
package com.mathworks.comparisons.decorator.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

public final class ActionIdSaveRightFileAs extends ComparisonActionID {
    private static final ActionIdSaveRightFileAs INSTANCE = new ActionIdSaveRightFileAs();

    private ActionIdSaveRightFileAs() {
        super("Save As", "save_right_file_as", "Comparison");
    }

    public static ActionIdSaveRightFileAs getInstance() {
        return INSTANCE;
    }
}

/*
 * Read-only view of a command's executable and undoable flags and its descriptive texts.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.undo;

import java.util.Collection;

public interface UndoableDescription {

    boolean isExecutable();

    boolean isUndoable();

    String getDescription();

    String getDetailedDescription();

    Collection<String> getAffectedItemDescriptions();

}

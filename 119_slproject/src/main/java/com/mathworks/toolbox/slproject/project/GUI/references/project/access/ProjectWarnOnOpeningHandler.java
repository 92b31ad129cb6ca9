/*
 * Asks the user to confirm opening a referenced project through an undoable warning dialog tied to
 * the warn-on-open preference, and releases that preference when closed, so it is meant for use in
 * a try-with-resources block.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.access;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.UndoableWarningDialog;
import com.mathworks.toolbox.slproject.project.prefs.global.warnings.WarnOnOpenPref;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class ProjectWarnOnOpeningHandler implements AutoCloseable {

    /**
     * The preference lets the dialog honour and record the user's choice to stop showing this
     * warning.
     */
    private final PreferenceItem<Boolean> fWarnOnOpenPref = new WarnOnOpenPref();

    /**
     * Returns whether the user confirmed; the preference item decides whether the dialog appears
     * at all.
     */
    boolean confirmWithUser(ViewContext viewContext) {
        return
            UndoableWarningDialog.confirmWithUser(
                SlProjectResources.getString("view.references.open.warning"),
                viewContext,
                fWarnOnOpenPref);
    }

    /**
     * Closing simply disposes the preference, so the handler must not be used after the
     * try-with-resources block ends.
     */
    @Override
    public void close() {
        dispose();
    }

    void dispose() {
        fWarnOnOpenPref.dispose();
    }
}

/*
 * Asks the user to confirm an undo by showing a warning dialog with a fixed resource message,
 * passing it the view context and a warn-on-undo preference item that this handler owns and
 * releases in dispose.
 */
package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.UndoableWarningDialog;
import com.mathworks.toolbox.slproject.project.prefs.global.warnings.WarnOnUndoPref;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * Uses a pref and dialog to confirm undo from the user.
 */
public class DialogUndoWarningHandler implements UndoWarningHandler
{
    /**
     * Created once per handler and released only by dispose.
     */
    private final PreferenceItem<Boolean> fWarnOnUndoPref;
    
    public DialogUndoWarningHandler()
    {
        fWarnOnUndoPref = new WarnOnUndoPref();
    }

    @Override
    public boolean confirmWithUser(ViewContext context)
    {
        String message = SlProjectResources.getUndoString("ui.undo.cannotUndo.message");
        // The dialog's answer is returned as is, as whether the undo should go ahead.
        return UndoableWarningDialog.confirmWithUser(message, context, fWarnOnUndoPref);
    }

    @Override
    public void dispose()
    {
        fWarnOnUndoPref.dispose();
    }
}

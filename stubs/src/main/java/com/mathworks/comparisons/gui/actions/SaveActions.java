/*
 * Stand-in for the host comparison tool's save and save-as actions of a merge target
 * (com.mathworks.comparisons.gui.actions.SaveActions).
 */
package com.mathworks.comparisons.gui.actions;

import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.io.File;

import javax.swing.Action;

public interface SaveActions {
    /** Makes the save actions of the file that the retriever hands, telling the runnable after a save. */
    interface SaveActionsFactory {
        SaveActions create(Retriever<File> fileToSave, Runnable dataSaved);
    }

    Action getSaveAction();

    Action getSaveAsAction();

    void setActionEnabledState(boolean enabled);
}

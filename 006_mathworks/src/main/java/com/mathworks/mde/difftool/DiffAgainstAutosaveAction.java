package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;

/**
 * Compares a single file with its autosave copy (the autosave file on the left): the action of the file
 * comparison menu, on its own.
 */
public class DiffAgainstAutosaveAction extends DiffToolControl {

    private final FileDiffToolMenu.DiffAction fAction;

    public DiffAgainstAutosaveAction(FileDiffToolInfo fileInfo) {
        fAction = new FileDiffToolMenu(fileInfo).getDiffAgainstAutosaveAction();
    }

    public MJAbstractAction getAction() {
        return fAction;
    }

    public void updateActionStatus() {
        fAction.updateState();
    }
}

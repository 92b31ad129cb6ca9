package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;

/**
 * Compares a single file with a file that the user chooses in a file chooser (the chosen file on
 * the left): the action of the file comparison menu, on its own.
 */
public class DiffAgainstBrowseAction extends DiffToolControl {

    private final FileDiffToolMenu.DiffAction fAction;

    public DiffAgainstBrowseAction(FileDiffToolInfo fileInfo) {
        fAction = new FileDiffToolMenu(fileInfo).getBrowseAndDiffAction();
    }

    public MJAbstractAction getAction() {
        return fAction;
    }

    public void updateActionStatus() {
        fAction.updateState();
    }
}

package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;

/**
 * ToggleablePostExtractAction is a class that wraps a PostExtractAction
 * and allows controls to toggle whether the action should be run or not.
 * <p/>
 * It is used to trigger optional actions such as launching a diff tool after
 * extraction of conflict markers.
 */
public class ToggleablePostExtractAction implements PostExtractAction {
    /**
     * This is volatile because it is toggled on the event dispatch thread and read on the
     * extraction thread. It starts true, so the action runs unless turned off.
     */
    private volatile boolean fRun = true;
    private PostExtractAction fPostExtractAction;

    public ToggleablePostExtractAction(PostExtractAction postExtractAction) {
        fPostExtractAction = postExtractAction;
    }

    @Override
    public void runPostExtractAction(File mine, File theirs) throws FileException {
        // With no wrapped action this does nothing, whatever the toggle state.
        if (fRun && fPostExtractAction != null) {
            fPostExtractAction.runPostExtractAction(mine, theirs);
        }
    }

    public void toggle() {
        fRun = !fRun;
    }

    public boolean isNoOp() {
        return fPostExtractAction == null;
    }

    /**
     * This is only usable when isNoOp() is false. The dialog asks for it only then.
     */
    @Override
    public String getDescription() {
        return fPostExtractAction.getDescription();
    }
}

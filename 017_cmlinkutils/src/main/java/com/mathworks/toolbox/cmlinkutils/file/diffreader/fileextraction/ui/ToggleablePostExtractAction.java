/*
 * Wraps an optional PostExtractAction with an on/off flag that starts on; runPostExtractAction
 * delegates only when the flag is on and a delegate exists. The flag is volatile because the
 * dialog flips it on the event thread and reads it on the executor thread.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;

public class ToggleablePostExtractAction implements PostExtractAction {
    private volatile boolean fRun;
    private PostExtractAction fPostExtractAction;

    public ToggleablePostExtractAction(final PostExtractAction aPostExtractAction) {
        fRun = true;
        fPostExtractAction = aPostExtractAction;
    }

    @Override
    public void runPostExtractAction(File aMineFile, File aTheirsFile) throws FileException {
        if (fRun && fPostExtractAction != null) {
            fPostExtractAction.runPostExtractAction(aMineFile, aTheirsFile);
        }
    }

    public void toggle() {
        fRun = !fRun;
    }

    public boolean isNoOp() {
        return fPostExtractAction == null;
    }

    /**
     * Needs a delegate; the dialog asks for the description only after isNoOp returns false.
     */
    @Override
    public String getDescription() {
        return fPostExtractAction.getDescription();
    }
}

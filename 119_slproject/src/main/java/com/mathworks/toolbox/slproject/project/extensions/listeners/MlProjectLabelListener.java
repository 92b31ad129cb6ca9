/*
 * Runs one configured MATLAB command whenever project labels, categories or the file list change.
 * Each of the five event methods ignores its argument and submits the same kind of
 * MatlabFevalRequest, built from fCommand, 0 and the project root folder, to the executor of the
 * current MvmContext. As a result, the command runs the same way for any of these events.
 */
package com.mathworks.toolbox.slproject.project.extensions.listeners;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;
import java.util.Collection;

public class MlProjectLabelListener extends AbstractProjectEventsListener {

    private final String fCommand;
    /**
     * Kept as the absolute root folder string given at construction and passed with every request.
     */
    private final String fAbsoluteRootFolder;

    public MlProjectLabelListener(String command, String absoluteRootFolder) {
        fCommand = command;
        fAbsoluteRootFolder = absoluteRootFolder;
    }

    @Override
    public void fileLabelsChanged(Collection<File> affectedFiles) {
        // A new request object is made for each event rather than reused, and the value returned
        // by submit is discarded, so this method does not inspect the command's outcome.
        MatlabFevalRequest mfr = new MatlabFevalRequest(fCommand, 0, fAbsoluteRootFolder);
        MvmContext.get().getExecutor().submit(mfr);
    }

    @Override
    public void categoryRenamed(Category category) {
        MatlabFevalRequest mfr = new MatlabFevalRequest(fCommand, 0, fAbsoluteRootFolder);
        MvmContext.get().getExecutor().submit(mfr);
    }

    @Override
    public void categoryDeleted(Category category) {
        MatlabFevalRequest mfr = new MatlabFevalRequest(fCommand, 0, fAbsoluteRootFolder);
        MvmContext.get().getExecutor().submit(mfr);
    }

    @Override
    public void labelModified(Label modifiedLabel) {
        MatlabFevalRequest mfr = new MatlabFevalRequest(fCommand, 0, fAbsoluteRootFolder);
        MvmContext.get().getExecutor().submit(mfr);
    }

    @Override
    public void fileListUpdated(Collection<File> newlyKnownFiles) {
        MatlabFevalRequest mfr = new MatlabFevalRequest(fCommand, 0, fAbsoluteRootFolder);
        MvmContext.get().getExecutor().submit(mfr);
    }
}

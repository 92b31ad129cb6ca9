package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.util.AsyncReceiver;

/** Marks the status completed once the sender has finished. */
public class StatusReceiver extends AsyncReceiver<FileLocation> {
    private final Status fStatus;

    public StatusReceiver(Status status) {
        fStatus = status;
    }

    @Override
    public boolean receive(FileLocation value) {
        return !fStatus.isCancellationRequested();
    }

    @Override
    public void finished() {
        if (!fStatus.isCompleted()) {
            fStatus.markCompleted();
        }
    }
}

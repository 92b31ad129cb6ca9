package com.mathworks.toolbox.distcomp.ui;

/**
 * Listener told when an update of a view's data starts, finishes or is canceled.
 */
public interface UpdateChangeListener {

    void updateStarted();

    void updateFinished();

    void updateCanceled();
}

package com.mathworks.toolbox.distcomp.ui.jobmonitor;

/**
 * Statuses that update calls can return
 */
public enum UpdateStatus {
    SUCCESS,    //An update has been successfully received
    ABORTED,    //The update was aborted by the user, e.g. when no credentials were entered
    FAILED,     //An error prevented successful update of jobs
    /**
     * CANCELED responses never carry an UpdateError; ABORTED always does, and FAILED only when
     * MATLAB reported the error.
     */
    CANCELED    //The update operation was canceled
}

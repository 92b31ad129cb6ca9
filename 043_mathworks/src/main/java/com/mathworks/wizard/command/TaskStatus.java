package com.mathworks.wizard.command;

/**
 * Progress passed to TaskStatusObserver. A negative time remaining means no estimate yet, so check
 * the sign before showing it; percent complete stays within 0 to 100.
 */
public interface TaskStatus {

    /**
     * Get the overall status of the BackgroundTask. For example:
     * 
     * "Install 1.0 of MATLAB to <install-dir>"
     * 
     * @return Overall status
     */
    String getOverallStatus();

    /**
     * Get the current high-level step being taken. For example:
     * 
     * "Unpacking archive MATLAB.zip"
     * 
     * @return Current Step
     */
    String getCurrentStatus();

    /**
     * Get the extra details about this step, if applicable. For example:
     * 
     * "Current file being unpacked: MATLAB.exe"
     * 
     * @return Details about the current status, may be blank.
     */
    String getStatusDetails();

    /**
     * Get the estimated time remaining to complete the task. May be a
     * negative number for not yet estimated (-1).
     * 
     * @return Estimated time remaining (seconds)
     */
    long getTimeRemainingInSeconds();

    /**
     * Get the percentage complete.
     * 
     * @return Percent complete in the range of 0-100.
     */
    int getPercentComplete();
}

package com.mathworks.toolbox.distcomp.admincenter.services.action;

/**
 * Interface that allows exceptions caught from ActionRequests or ClientMonitors to
 * be handled however they appear fit.
 * 
 *
 */
public interface SystemErrorHandler {
    /**
     * From ServiceAction this runs on the event dispatch thread, when starting an update fails.
     */
    void handleError(Exception exception);
}

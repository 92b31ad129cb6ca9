/*
 * Holds, in final fields, a check status with an optional exception; the one-argument constructor
 * leaves the exception null, as ProjectChecker does for SUCCESS, FAILED and FAILED_WITH_FIX
 * outcomes.
 */
package com.mathworks.toolbox.slproject.project.integrity;

public class ProjectCheckResult {

    private final ProjectCheckStatus fStatus;
    private final Exception fException;

    public ProjectCheckResult(ProjectCheckStatus status) {
        this(status, null);
    }

    public ProjectCheckResult(ProjectCheckStatus status, Exception e) {
        fStatus = status;
        fException = e;
    }

    public ProjectCheckStatus getStatus() {
        return fStatus;
    }

    public Exception getException() {
        return fException;
    }
}

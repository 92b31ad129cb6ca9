/*
 * Value object describing a worker's state: its current and last job-and-task identifiers, an
 * integer state code and the MATLAB computer type. All four are set in the constructor and only
 * read afterwards. equals needs superclass equality plus equality of all four fields.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

/**
 * Service information about a worker.
 */
public class WorkerServiceInfo extends DistcompServiceInfo {
    private int fState;
    private JobAndTaskIdentifier fCurrentJobAndTask;
    private JobAndTaskIdentifier fLastJobAndTask;
    private String fComputerMLType;

    public WorkerServiceInfo(final JobAndTaskIdentifier currentJobAndTask,
                             final JobAndTaskIdentifier lastJobAndTask,
                             final int state,
                             final String computerMLType) {
        // These checks run only when Java assertions are enabled; otherwise a null identifier is
        // stored as given.
        assert (currentJobAndTask != null) : "currentJobAndTask was null";
        assert (lastJobAndTask != null) : "lastJobAndTask was null";

        fCurrentJobAndTask = currentJobAndTask;
        fLastJobAndTask = lastJobAndTask;
        fState = state;
        fComputerMLType = computerMLType;
    }

    // Getters

    public JobAndTaskIdentifier getCurrentJobAndTask() {
        return fCurrentJobAndTask;
    }

    public JobAndTaskIdentifier getLastJobAndTask() {
        return fLastJobAndTask;
    }

    public int getState() {
        return fState;
    }

    public String getComputerMLType() {
        return fComputerMLType;
    }

    // Equality

    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o != null && o instanceof WorkerServiceInfo) {
            WorkerServiceInfo deep = (WorkerServiceInfo) o;
            // The && chain stops at the first mismatch, so the superclass comparison runs first
            // and the identifier comparisons run last.
            eq = super.equals(deep) &&
                 fState == deep.fState &&
                 fComputerMLType.equals(deep.fComputerMLType) &&
                 fCurrentJobAndTask.equals(deep.fCurrentJobAndTask) && fLastJobAndTask.equals(deep.fLastJobAndTask);
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // The hash XORs only this class's fields, with null counted as 0; for example, state 3
        // with all three references null hashes to 3.
        return fState ^
               (fComputerMLType != null ? fComputerMLType.hashCode() : 0) ^
               (fCurrentJobAndTask != null ? fCurrentJobAndTask.hashCode() : 0) ^
               (fLastJobAndTask != null ? fLastJobAndTask.hashCode() : 0);
    }

}

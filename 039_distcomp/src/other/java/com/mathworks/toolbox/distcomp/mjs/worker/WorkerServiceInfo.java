/*
 * Holds a worker's changing state for clients: an integer state, the job and task it is running
 * now, and the last job and task it was told of, on top of the inherited service info. Values are
 * set once in the constructor and only read afterwards, and equality and hashing cover the
 * inherited fields plus these three.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;

/**
 * The client-visible properties of a Worker. 
 */
public class WorkerServiceInfo extends DistcompServiceInfo {

    /** The serial version UID. */
    private static final long serialVersionUID = 3967621482317255813L;

    /**
     * Only compared and hashed as a plain int; its values are not interpreted here.
     */
    private int fState;
    
    /** The ID of the job and task this javaworker is currently executing. */
    private JobAndTaskIdentifier fCurrentJobAndTask;

    /** The ID of the last job and task this javaworker has been informed of as being executed. */
    private JobAndTaskIdentifier fLastJobAndTask;
    
    public WorkerServiceInfo( JobAndTaskIdentifier currentJobAndTask, JobAndTaskIdentifier lastJobAndTask, int state ) {
        // Assertions run only when enabled, so null can still reach the fields, which is why
        // equals and hashCode guard against null.
        assert( currentJobAndTask != null ) : "currentJobAndTask was null";
        assert( lastJobAndTask != null) : "lastJobAndTask was null";
        fCurrentJobAndTask = currentJobAndTask;
        fLastJobAndTask = lastJobAndTask;
        fState = state;
    }
    
    public JobAndTaskIdentifier getCurrentJobAndTask() {
        return fCurrentJobAndTask;
    }

    public JobAndTaskIdentifier getLastJobAndTask() {
        return fLastJobAndTask;
    }


    public int getState() {
        return fState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Inherited service fields must match before the fields here are compared.
        if (!super.equals(o)) {
            return false;
        }

        final WorkerServiceInfo that = (WorkerServiceInfo) o;

        if (fState != that.fState) {
            return false;
        }
        if (fCurrentJobAndTask != null ? !fCurrentJobAndTask.equals(that.fCurrentJobAndTask) : that.fCurrentJobAndTask != null) {
            return false;
        }
        if (fLastJobAndTask != null ? !fLastJobAndTask.equals(that.fLastJobAndTask) : that.fLastJobAndTask != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash and folds in each field with 31, a null field adding 0,
        // so objects equal under equals get equal hashes.
        int result = super.hashCode();
        result = 31 * result + fState;
        result = 31 * result + (fCurrentJobAndTask != null ? fCurrentJobAndTask.hashCode() : 0);
        result = 31 * result + (fLastJobAndTask != null ? fLastJobAndTask.hashCode() : 0);
        return result;
    }
}

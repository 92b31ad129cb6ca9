package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;

/**
 * Contains details of the state of the worker.
 */
public class WorkerServiceInfo extends DistcompServiceInfo {

    /**
     * Changing this breaks deserialization of instances written with the current value.
     */
    private static final long serialVersionUID = 3967621482317255813L;

    /** The current state of the worker. */
    private int fState;

    /** The job/task to which the worker is currently assigned. */
    private JobAndTaskIdentifier fCurrentJobAndTask;

    /** The job/task to which the worker was assigned before current. */
    private JobAndTaskIdentifier fLastJobAndTask;

    /**
     * Construct a new worker service info object.
     * <p>
     * @param currentJobAndTask job and task to which the worker is currently assigned
     * @param lastJobAndTask job and task to which the worker was assigned before current.
     * @param state current state of the worker.
     */
    public WorkerServiceInfo(
        final JobAndTaskIdentifier currentJobAndTask,
        final JobAndTaskIdentifier lastJobAndTask,
        final int state) {
        super();

        // Both assertions only run with assertions enabled. equals and hashCode still accept null
        // identifiers.
        assert currentJobAndTask != null : "currentJobAndTask was null";
        assert lastJobAndTask != null    : "lastJobAndTask was null";

        fCurrentJobAndTask = currentJobAndTask;
        fLastJobAndTask = lastJobAndTask;
        fState = state;
    }

    /**
     * Return the job/task identifiers of the task to which this worker is currently assigned.
     * <p>
     * @return the job/task identifiers of the task to which this worker is currently assigned.
     */
    public JobAndTaskIdentifier getCurrentJobAndTask() {
        return fCurrentJobAndTask;
    }

    /**
     * Return the job/task identifiers of the task to which this worker was previously assigned.
     * <p>
     * @return the job/task identifiers of the task to which this worker was previously assigned.
     */
    public JobAndTaskIdentifier getLastJobAndTask() {
        return fLastJobAndTask;
    }

    /**
     * Return the worker state.
     * <p>
     * @return the worker state.
     */
    public int getState() {
        return fState;
    }

    /**
     * {@inheritDoc}
     * <p>
     * When overriding equals and hashCode(), this object contains enough information to uniquely
     * determine the worker state. Other attributes needed for equality are present in the
     * superclass.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        // Superclass state must match as well; the fields here only cover the worker-specific
        // part.
        if (!super.equals(o)) {
            return false;
        }

        // This cast cannot fail, because getClass equality was checked above.
        final WorkerServiceInfo that = (WorkerServiceInfo)o;

        if (fState != that.fState) {
            return false;
        }
        if (fCurrentJobAndTask != null ?
            !fCurrentJobAndTask.equals(that.fCurrentJobAndTask) :
            that.fCurrentJobAndTask != null) {
            return false;
        }
        if (fLastJobAndTask != null ?
            !fLastJobAndTask.equals(that.fLastJobAndTask) :
            that.fLastJobAndTask != null) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     * <p>
     * When overriding equals and hashCode(), this object contains enough information to uniquely
     * determine the worker state. Other attributes needed for equality are present in the
     * superclass.
     */
    @Override
    public int hashCode() {
        // Combines the same fields as equals, starting from the superclass hash, so equal objects
        // hash equally.
        int result = super.hashCode();
        result = 31 * result + fState;
        result = 31 * result + (fCurrentJobAndTask != null ? fCurrentJobAndTask.hashCode() : 0);
        result = 31 * result + (fLastJobAndTask != null ? fLastJobAndTask.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Superclass fields are not included in this text.
        return "WorkerServiceInfo{" +
            "fState=" + fState +
            ", fCurrentJobAndTask=" + fCurrentJobAndTask +
            ", fLastJobAndTask=" + fLastJobAndTask +
            '}';
    }
}

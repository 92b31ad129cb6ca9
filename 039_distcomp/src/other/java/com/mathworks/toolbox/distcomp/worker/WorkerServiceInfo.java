/*
 * Extends DistcompServiceInfo with a worker's state code and the identifiers of its current and
 * last job and task. equals and hashCode combine the superclass result with these three fields.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

public class WorkerServiceInfo extends DistcompServiceInfo {

    private int fState;
    private JobAndTaskIdentifier fCurrentJobAndTask;
    private JobAndTaskIdentifier fLastJobAndTask;

    public WorkerServiceInfo( JobAndTaskIdentifier currentJobAndTask, JobAndTaskIdentifier lastJobAndTask, int state ) {
        // These asserts run only when assertions are enabled. Otherwise null identifiers are
        // accepted, which is why equals and hashCode check for null.
        assert( currentJobAndTask != null ) : "currentJobAndTask was null";
        assert( lastJobAndTask != null ) : "lastJobAndTask was null";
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
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        // Checking getClass means an instance of a subclass is never equal to an instance of this
        // class.
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( !super.equals( o ) ) return false;

        WorkerServiceInfo that = (WorkerServiceInfo) o;

        if ( fState != that.fState ) return false;
        if ( fCurrentJobAndTask != null ? !fCurrentJobAndTask.equals( that.fCurrentJobAndTask ) : that.fCurrentJobAndTask != null )
            return false;
        if ( fLastJobAndTask != null ? !fLastJobAndTask.equals( that.fLastJobAndTask ) : that.fLastJobAndTask != null )
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies by 31 and adds the next field. For example, a superclass hash of 1
        // and state 2 gives 31 * 1 + 2 = 33 before the identifiers are mixed in.
        result = 31 * result + fState;
        result = 31 * result + ( fCurrentJobAndTask != null ? fCurrentJobAndTask.hashCode() : 0 );
        result = 31 * result + ( fLastJobAndTask != null ? fLastJobAndTask.hashCode() : 0 );
        return result;
    }
}

/*
 * Names a remote session by a numeric id and the pid of the process that created it; values are
 * immutable and serializable, and two ids match only when both numbers match.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import java.io.Serializable;

public final class RemoteMvmSessionId implements Serializable {

    private final long fId;
    private final int fOwnerPid;

    private static final long serialVersionUID = 1L;

    RemoteMvmSessionId( final long pId, final int pOwnerPid ) {
        fId = pId;
        fOwnerPid = pOwnerPid;
    }

    public final long getId() {
        return fId;
    }

    public int getOwnerPid() {
        return fOwnerPid;
    }

    @Override
    public boolean equals( final Object pOther ) {
        if( this == pOther ) {
            return true;
        }
        if( pOther == null || getClass() != pOther.getClass() ) {
            return false;
        }

        final RemoteMvmSessionId lOtherSessionId = (RemoteMvmSessionId) pOther;
        return ( fId == lOtherSessionId.fId ) && ( fOwnerPid == lOtherSessionId.fOwnerPid );
    }

    @Override
    public int hashCode() {
        // Example: fId 1 and pid 42 give 31*1+42 = 73.
        return 31 * (int) ( fId ^ ( fId >>> 32 ) ) + fOwnerPid;
    }

    @Override
    public String toString() {
        return "RemoteMvmSessionId{" +
                "fId=" + fId +
                ", fOwnerPid=" + fOwnerPid +
                '}';
    }

    /**
     * Builds a textual form, e.g. pid 42 and id 7 give "session_42_7".
     */
    public String getAsString() {
        return "session_" + fOwnerPid + "_" + fId;
    }
}

/*
 * Identifies a remote future by a numeric id plus the session that owns it; instances are
 * immutable serializable values compared on both parts, so equal numbers under different sessions
 * stay distinct.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import java.io.Serializable;

public final class RemoteFutureId implements Serializable {

    private final long fId;
    private final RemoteMvmSessionId fOwnerMvmId;

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, created through WorkerPoolManagerClient.createRemoteFutureId; the owner
     * must not be null because equals and hashCode dereference it.
     */
    RemoteFutureId( final long pId,
                    final RemoteMvmSessionId pOwnerMvmId ) {
        assert ( pOwnerMvmId != null );
        fId = pId;
        fOwnerMvmId = pOwnerMvmId;
    }

    public long getId() {
        return fId;
    }

    public RemoteMvmSessionId getOwnerMvmId() {
        return fOwnerMvmId;
    }

    @Override
    public boolean equals( final Object pOther ) {
        if( this == pOther ) {
            return true;
        }
        if( pOther == null || getClass() != pOther.getClass() ) {
            return false;
        }

        final RemoteFutureId lOtherFutureId = (RemoteFutureId) pOther;
        return ( fId == lOtherFutureId.fId ) && fOwnerMvmId.equals( lOtherFutureId.fOwnerMvmId );
    }

    @Override
    public int hashCode() {
        // Folds the long into an int the way Long.hashCode does, then adds the owner's hash; for
        // example fId 5 gives 31*5 plus the owner's hash.
        return 31 * (int) ( fId ^ ( fId >>> 32 ) ) + fOwnerMvmId.hashCode();
    }

    @Override
    public String toString() {
        return "RemoteFutureId{" +
                "fId=" + fId +
                ", fOwnerMvmId=" + fOwnerMvmId +
                '}';
    }
}

/*
 * Maps attempt identifiers to attempts through a synchronized weak-key map holding weak values, so
 * the store itself keeps no attempt alive.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class TaskAttemptStore {

    private final Map<TaskAttemptIdentifier, WeakReference<TaskAttempt>> fStore;

    public TaskAttemptStore() {
        fStore = Collections.synchronizedMap( new WeakHashMap<>() );
    }

    public void put( TaskAttempt taskAttempt ) {
        fStore.put( taskAttempt.getIdentifier(), new WeakReference<>( taskAttempt ) );
    }

    /**
     * Returns null when no entry exists or the attempt has already been collected.
     */
    TaskAttempt get( TaskAttemptIdentifier identifier ) {
        final WeakReference<TaskAttempt> taskAttemptRef = fStore.get( identifier );
        return taskAttemptRef == null ? null : taskAttemptRef.get();
    }

}

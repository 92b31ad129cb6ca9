package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;

import net.jini.id.Uuid;

/**
 * Server-side implementation of the functionality common to access objects
 * on which you can listen.
 *
 */
public abstract class DistcompListenableAccessImpl
    extends DistcompAccessImpl
    implements DistcompListenableAccessRemote {

    /**
     * Creates a new {@link DistcompListenableAccessImpl}
     *
     * @param minTransferUsingDataStore
     *   The limit over which transfers will be routed using data store
     * @param storage
     *   The storage this access should use
     */
    protected DistcompListenableAccessImpl(
            final long minTransferUsingDataStore,
            final WorkUnitStorage storage) {
        // The threshold and storage are kept by the base class. This class adds no state of its
        // own.
        super(minTransferUsingDataStore, storage);
    }

    /**
     * @see DistcompListenableAccessRemote#addEventListener(Uuid[], EventType[], DistcompEventListenerFactory)
     */
    public abstract void addEventListener(Uuid[] ids, EventType[] eventType, DistcompEventListenerFactory factory) throws TransferableMJSException;
}

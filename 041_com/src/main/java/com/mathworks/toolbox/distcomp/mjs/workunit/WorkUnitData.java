/*
 * Lazily streams one large storage item of a work unit. It stores the storage, id, a read function
 * and an item selector, and reads nothing until serialize is called. serialize reads the unit,
 * then, inside invokeWithBusyStateCheckedException, selects the item and streams it to the output,
 * optionally prefixed by its byte count. A StorageException from either step surfaces as an
 * IOException wrapping it.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.storage.ReadOnlyWorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Function;

import net.jini.id.Uuid;

public final class WorkUnitData implements StreamSerializable {

    private final WorkUnitStorage fStorage;
    private final Uuid fWorkUnitID;
    private final ReadOnlyWorkUnitStorage.ReadFcn fReadWorkUnitFcn;
    /**
     * Supplied by the caller and returned as is; it is not compared with the bytes actually
     * streamed.
     */
    private final long fApproximateSize;
    /**
     * Chooses which LargeStorageItem of the read work unit gets streamed.
     */
    private final Function<WorkUnitImpl, LargeStorageItem> fGetDataFcn;
    private final boolean fPrependNumBytes;

    WorkUnitData(WorkUnitStorage storage, Uuid workUnitID, ReadOnlyWorkUnitStorage.ReadFcn readWorkUnitFcn,
            long approximateSize, Function<WorkUnitImpl, LargeStorageItem> getDataFcn) {
        // Defaults prependNumBytes to false, so the stream carries only the raw data.
        this(storage, workUnitID, readWorkUnitFcn, approximateSize, getDataFcn, false);
    }

    WorkUnitData(WorkUnitStorage storage, Uuid workUnitID, ReadOnlyWorkUnitStorage.ReadFcn readWorkUnitFcn,
            long approximateSize, Function<WorkUnitImpl, LargeStorageItem> getDataFcn,
            boolean prependNumBytes) {
        fStorage = storage;
        fWorkUnitID = workUnitID;
        fReadWorkUnitFcn = readWorkUnitFcn;
        fApproximateSize = approximateSize;
        fGetDataFcn = getDataFcn;
        fPrependNumBytes = prependNumBytes;
    }

    public long getApproximateSize() {
        return fApproximateSize;
    }

    public void serialize(final OutputStream outputStream) throws IOException {
        try {
            // The unit is read only when serialization happens, not at construction.
            WorkUnitImpl workUnit = fReadWorkUnitFcn.apply(fStorage, fWorkUnitID);
            // Selection and streaming run inside the unit's busy-state wrapper. The lambda returns
            // null because the wrapper expects a result value.
            workUnit.invokeWithBusyStateCheckedException(() -> {
                try {
                    fGetDataFcn.apply(workUnit).streamData(outputStream, fPrependNumBytes);
                } catch (StorageException ex) {
                    // A storage failure while streaming is rethrown as IOException to match
                    // serialize's signature.
                    throw new IOException(ex);
                }
                return null;
            });
        } catch (StorageException ex) {
            throw new IOException(ex);
        }
    }
}

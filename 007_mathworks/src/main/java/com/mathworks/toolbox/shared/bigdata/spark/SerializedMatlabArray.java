package com.mathworks.toolbox.shared.bigdata.spark;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Serializable wrapper/identifier.
 *
 * When the object is de-serialized and a process-level StorageContext has been set,
 * its data is stored in that context and replaced by an identifier.
 */
public class SerializedMatlabArray implements Serializable {

    /**
     * Sets the process-level storage context used when instances are de-serialized.
     * @param ctx A reference to the storage context
     */
    public static void setProcessContextRef(StorageContext ctx) {
        // The context is process-wide. It applies to every later de-serialization on any thread.
        STORAGE_CONTEXT_REF.set(ctx);
    }


    public SerializedMatlabArray(final Object objectToBeStored) {
        fData = objectToBeStored;
    }

    public Object getData() {return fData; }

    public long getId() {
        return fId;
    }

    /**
     * When the object is de-serialized, its fData is stored in the process-level
     * StorageContext and replaced with the identifier of that stored entry.
     */
    private void readObject(java.io.ObjectInputStream aInputStream)
            throws IOException, ClassNotFoundException {

        // perform the default de-serialization first
        aInputStream.defaultReadObject();

        // With no data there is nothing to store, so fId stays -1.
        if (fData == null) {
            return;
        }

        // As the final part of the de-serialization, store the object's data
        // in the storage context and replace it with an identifier.
        StorageContext ctx = STORAGE_CONTEXT_REF.get();
        // Without a context, the data stays inline and fId stays -1.
        if (ctx == null) {
            return;
        }

        try {
            // fData is cleared only after store returns. On interrupt, the data and fId of -1 are
            // kept. An IOException propagates out of readObject.
            fId = ctx.store(fData);
            fData = null;
        } catch (InterruptedException ex) {
            // Restore the interrupt flag.
            Thread.currentThread().interrupt();
        }
    }

    private static final long serialVersionUID = 1L;

    /**
     * Process-level context
     */
    private static final AtomicReference<StorageContext> STORAGE_CONTEXT_REF =
                                                         new AtomicReference<StorageContext>();

    /**
     * Instance datum. The wrapped data, or null once it has been stored in the storage context.
     */
    private Object fData = null;

    /**
     * Instance datum. fId is -1 until the data has been stored in the storage context
     * during de-serialization.
     */
    private long fId = -1L;
}

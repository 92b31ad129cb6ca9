package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * This is a DatabaseStorage facade that allows DatabaseStorage instances to be swapped out while in use.
 *
 * WARNING: This class is unsafe, in that object references to the facade are not synchronized with those passed to
 * the wrapped storage.  Cases where the old instance is in use during or just before method calls to the new instance will have undefined behaviour.
 *
 * Because of this programs should take care via external locking that the original storage is not in use by any
 * thread when the new storage instance is being used.
 *
 * Also, in the rare cases where an object reference to the old storage is passed to a client of this facade as a request is being processed, the operation may ultimately end up on the old storage.
 */
public class UnsafeSwappableDatabaseStorage extends ForwardingDatabaseStorage {
    public UnsafeSwappableDatabaseStorage(DatabaseStorage storage) {
        super(storage);
    }

    /**
     * This method is unsafe and synchronization external to this object should ensure that the old storage is not
     * concurrently in use.
     * @param dbStorage an existing DatabaseStorage instance.
     */
    public void swapStorage(DatabaseStorage dbStorage) {
        // Replaces the delegate without closing the old one. The caller must make sure no thread
        // still uses the old storage and must close it separately.
        setStorage(dbStorage);
    }
}

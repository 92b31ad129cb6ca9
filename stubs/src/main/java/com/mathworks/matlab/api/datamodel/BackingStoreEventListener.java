package com.mathworks.matlab.api.datamodel;

/*
 * Stand-in for the host editor's listener com.mathworks.matlab.api.datamodel.BackingStoreEventListener (in no
 * part): told when a backing store has loaded or saved its data.
 */
public interface BackingStoreEventListener<T> {
    void backingStoreLoaded(BackingStore<T> backingStore);

    void backingStoreSaved(BackingStore<T> backingStore);
}

package com.mathworks.matlab.api.datamodel;

import java.awt.Component;
import java.beans.PropertyChangeListener;

/*
 * Stand-in for the host editor's data-model interface com.mathworks.matlab.api.datamodel.BackingStore (in no
 * part): where an editor's data of type T is loaded from and saved to. Called members only; the part's
 * widgets.datamodel.AbstractBackingStore implements it.
 */
public interface BackingStore<T> {
    void load(T data) throws Exception;

    void save(T data) throws Exception;

    /** Saves after asking the user where needed; false when the user cancels. */
    boolean negotiateSave(T data, Component parentComponent) throws Exception;

    /** Takes the stored data as the data now in memory. */
    void sync();

    StorageLocation getStorageLocation();

    boolean isPersistenceLocationSet();

    boolean isReadOnly();

    /** Whether the stored data changed since it was loaded or saved. */
    boolean isOutOfSync();

    /** The content type of the stored data, or {@code defaultType} when it names none. */
    String getPreferredContentType(String defaultType);

    void addBackingStoreEventListener(BackingStoreEventListener<T> listener);

    void removeBackingStoreEventListener(BackingStoreEventListener<T> listener);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}

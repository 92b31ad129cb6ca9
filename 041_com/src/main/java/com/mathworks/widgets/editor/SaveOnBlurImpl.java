/*
 * Decides whether an editor's document should be saved automatically when it loses focus. That
 * needs all of the following: the EditorSaveOnBlur preference (default true), this instance's flag
 * (default true, changed through setShouldSaveOnBlur), unsaved changes, a set persistence location
 * that is a FileStorageLocation, and a store that is not read-only.
 */
package com.mathworks.widgets.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.DirtyState;
import com.mathworks.matlab.api.editor.SaveOnBlur;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.datamodel.FileStorageLocation;

public class SaveOnBlurImpl<T> implements SaveOnBlur {

    private final BackingStore<T> fBackingStore;
    private final DirtyState fDirtyState;
    private boolean fShouldSaveOnBlur = true;

    private static final String SAVE_ON_BLUR = "SaveOnBlur";

    public SaveOnBlurImpl(BackingStore<T> backingStore, DirtyState dirtyState) {
        fBackingStore = backingStore;
        fDirtyState = dirtyState;
    }

    @Override
    public boolean shouldSaveOnBlur() {
        // The checks short-circuit in order; for example, a clean document returns false without
        // querying the backing store.
        return isSaveOnBlur() &&
                fShouldSaveOnBlur &&
                fDirtyState.isDirty() &&
                fBackingStore.isPersistenceLocationSet()         &&
                fBackingStore.getStorageLocation() instanceof FileStorageLocation &&
                !fBackingStore.isReadOnly();
    }

    @Override
    public void setShouldSaveOnBlur(boolean shouldSaveOnBlur) {
       this.fShouldSaveOnBlur = shouldSaveOnBlur;
    }

    private static boolean isSaveOnBlur() {
        // The preference is read on every call, so a change takes effect at the next blur without
        // recreating this object.
        return Prefs.getBooleanPref("EditorSaveOnBlur", true);
    }
}

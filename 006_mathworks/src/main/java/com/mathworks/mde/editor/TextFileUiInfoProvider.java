package com.mathworks.mde.editor;

import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.widgets.datamodel.TextFileBackingStore;

/**
 * The names under which the editor shows a text file: its name, its path and its absolute path as key.
 */
public class TextFileUiInfoProvider implements UiInfoProvider {

    private final TextFileBackingStore fBackingStore;

    public TextFileUiInfoProvider(TextFileBackingStore backingStore) {
        fBackingStore = backingStore;
    }

    public String getShortName() {
        return fBackingStore.getFile().getName();
    }

    public String getLongName() {
        return fBackingStore.getFile().getPath();
    }

    public String getUniqueKey() {
        return fBackingStore.getFile().getAbsolutePath();
    }
}

package com.mathworks.matlab.api.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;

import javax.swing.text.EditorKit;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.EditorKitProvider (in no
 * part): hands out the editor kit for the content type of a backing store. Called members only; the
 * coder's kit providers implement it.
 */
public interface EditorKitProvider {
    boolean isApplicable(BackingStore<?> backingStore);

    String getType();

    EditorKit getEditorKit(BackingStore<?> backingStore);
}

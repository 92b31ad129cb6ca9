package com.mathworks.matlab.api.editor;

/*
 * Stand-in for the host's editor application interface com.mathworks.matlab.api.editor.EditorApplication
 * (not in any part). Called members only.
 */
public interface EditorApplication {
    /** Opens a new untitled editor holding the text; null when the editor gives no handle on it. */
    Editor newEditor(String text);

    /** Opens the file in an editor, or finds the editor that has it open. */
    Editor openEditor(java.io.File file);

    default java.util.List<Editor> getOpenEditors() {
        return java.util.Collections.emptyList();
    }

    default Editor getActiveEditor() {
        return null;
    }

    default void addEditorApplicationListener(EditorApplicationListener listener) {
    }

    default void removeEditorApplicationListener(EditorApplicationListener listener) {
    }

    /** The open editor of the storage location, or null. */
    default Editor findEditor(com.mathworks.matlab.api.datamodel.StorageLocation storage) {
        return null;
    }

    /** The editor of the storage location, opened when none is. */
    default Editor getEditor(com.mathworks.matlab.api.datamodel.StorageLocation storage) {
        throw new UnsupportedOperationException("This editor application opens files only.");
    }

    default Editor openEditorForExistingFile(java.io.File file) {
        return openEditor(file);
    }

    default Editor openEditor(com.mathworks.matlab.api.datamodel.BackingStore<javax.swing.text.Document> store,
                              com.mathworks.matlab.api.dataview.UiInfoProvider provider) {
        throw new UnsupportedOperationException("This editor application opens files only.");
    }

    default Editor openEditorForDebug(java.io.File file, int lineNumber) {
        Editor editor = openEditor(file);
        editor.goToLine(lineNumber, false);
        return editor;
    }

    /** Closes every editor, asking about unsaved changes. */
    default void close() {
        for (Editor editor : getOpenEditors()) {
            editor.close();
        }
    }

    /** Closes every editor, dropping unsaved changes. */
    default void closeNoPrompt() {
        for (Editor editor : getOpenEditors()) {
            editor.closeNoPrompt();
        }
    }
}

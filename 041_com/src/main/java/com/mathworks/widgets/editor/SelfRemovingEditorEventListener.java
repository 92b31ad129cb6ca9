/*
 * Editor listener that registers itself when constructed and unregisters after a RENAMED or CLOSED
 * event. Subclasses override only handleEventOccurred and cleanup. The final event still reaches
 * handleEventOccurred before removal, and cleanup runs after the listener has been removed.
 */
package com.mathworks.widgets.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;

import org.apache.commons.lang.Validate;

public class SelfRemovingEditorEventListener implements EditorEventListener {

    private final Editor fEditor;

    public SelfRemovingEditorEventListener(final Editor editor) {
        Validate.notNull(editor, "Editor instance cannot be null.");
        fEditor = editor;
        fEditor.addEventListener(this);
    }

    @Override
    public final void eventOccurred(EditorEvent ev) {
        handleEventOccurred(ev);
        if (ev == EditorEvent.RENAMED || ev == EditorEvent.CLOSED) {
            fEditor.removeEventListener(SelfRemovingEditorEventListener.this);
            cleanup();
        }
    }

    public void handleEventOccurred(EditorEvent e) {
    }

    public void cleanup() {
    }
}

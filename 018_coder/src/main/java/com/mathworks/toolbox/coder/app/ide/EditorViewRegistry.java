package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.util.CoderLogger;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Global registry for editors. Allows editors to be resolved from their {@link javax.swing.text.JTextComponent}.
 *
 */
final class EditorViewRegistry {

    private static final CoderLogger LOGGER = new CoderLogger(EditorViewRegistry.class);

    private EditorViewRegistry() {}

    /** Map between editors and the Java text panes they use to display. */
    private static final Map<JTextComponent, EditorView> TEXTPANES_TO_EDITORS =
        new HashMap<JTextComponent, EditorView>();

    @Nullable
    static EditorView getEditorView(final JTextComponent textComponent) {
        // Returns null for a text component that has no registered editor.
        return TEXTPANES_TO_EDITORS.get(textComponent);
    }

    static void registerEditorView(final EditorView editor) {
        // Checked only when assertions are enabled; otherwise a null pane becomes a null key.
        assert editor.getTextPane() != null;
        TEXTPANES_TO_EDITORS.put(editor.getTextPane(), editor);
        LOGGER.debug("EditorView registered: %s", editor);
    }

    static void unregisterEditorView(final EditorView editor) {
        // Removes by the editor's current text pane.
        TEXTPANES_TO_EDITORS.remove(editor.getTextPane());
        LOGGER.debug("EditorView unregistered: %s", editor);
    }
    

}

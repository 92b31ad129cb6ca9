package com.mathworks.matlab.api.editor;

import java.awt.Component;
import javax.swing.text.JTextComponent;

/**
 * Stand-in for the host's script editor API: one open editor as its plug-ins see it. The host's
 * editor implements it; called members only.
 */
public interface Editor {
    /** The language of the editor's file. */
    EditorLanguage getLanguage();

    /** The editor's window content, the parent for plug-in dialogs. */
    Component getComponent();

    JTextComponent getTextComponent();

    /** Inserts the text at the caret and formats it as the editor's language does. */
    void insertAndFormatTextAtCaret(String text);

    void addEventListener(EditorEventListener listener);

    void removeEventListener(EditorEventListener listener);

    /** Shows the editor's window in front of the others. */
    void bringToFront();

    /** The name of the editor's file. */
    default String getShortName() {
        return new java.io.File(getLongName()).getName();
    }

    /** The path of the editor's file. */
    default String getLongName() {
        throw new UnsupportedOperationException("This editor holds no file.");
    }

    /** Whether the editor's text has unsaved changes. */
    default boolean isDirty() {
        throw new UnsupportedOperationException("This editor holds no file.");
    }

    /** Saves the editor's text to its file. */
    default void negotiateSave() {
        throw new UnsupportedOperationException("This editor holds no file.");
    }

    /** Closes the editor, asking about unsaved changes. */
    default void close() {
        throw new UnsupportedOperationException("This editor holds no file.");
    }

    /** Closes the editor, dropping unsaved changes. */
    default void closeNoPrompt() {
        throw new UnsupportedOperationException("This editor holds no file.");
    }

    /** Puts the caret at the column (1-based) of the line (1-based) of the editor's text. */
    default void goToLine(int line, int column) {
        JTextComponent text = getTextComponent();
        javax.swing.text.Element root = text.getDocument().getDefaultRootElement();
        javax.swing.text.Element lineElement = root.getElement(Math.max(0, Math.min(line, root.getElementCount()) - 1));
        text.setCaretPosition(Math.min(lineElement.getEndOffset() - 1, lineElement.getStartOffset() + Math.max(0, column - 1)));
    }
}

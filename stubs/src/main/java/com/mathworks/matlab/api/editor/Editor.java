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

    /** Moves the caret to the line and column, both 1-based; 0 leaves that coordinate. */
    void goToLine(int line, int column);
}

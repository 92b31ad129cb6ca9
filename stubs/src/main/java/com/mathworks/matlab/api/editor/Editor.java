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

    /** Saves the editor's text to its file, asking where needed; false when it was not saved. */
    default boolean negotiateSave() {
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

    /** Whether the editor is still open. */
    default boolean isOpen() {
        return true;
    }

    /** The editor's document. */
    default javax.swing.text.Document getDocument() {
        return getTextComponent().getDocument();
    }

    /** The editor's whole text. */
    default String getText() {
        return getTextComponent().getText();
    }

    /** The selected text, or null. */
    default String getSelection() {
        return getTextComponent().getSelectedText();
    }

    default int getCaretPosition() {
        return getTextComponent().getCaretPosition();
    }

    default boolean isEditable() {
        return getTextComponent().isEditable();
    }

    default void setEditable(boolean editable) {
        getTextComponent().setEditable(editable);
    }

    /** Where the editor's text is loaded from and saved to. */
    default com.mathworks.matlab.api.datamodel.StorageLocation getStorageLocation() {
        throw new UnsupportedOperationException("This editor holds no storage location.");
    }

    /** Saves the editor's text without asking. */
    default void save() throws Exception {
        negotiateSave();
    }

    /** Reads the editor's text again from where it is stored. */
    default void reload() {
        throw new UnsupportedOperationException("This editor holds no file.");
    }

    /** Whether the editor holds the host's script language. */
    default boolean isMCode() {
        return getLongName().endsWith(".m");
    }

    /** Puts the caret at the start of the line (1-based), optionally highlighting the line. */
    default void goToLine(int line, boolean highlight) {
        goToLine(line, 1);
    }

    /** A value a plug-in keeps with this editor under its key (null when none). */
    default Object getProperty(String key) {
        synchronized (EditorProperties.PROPERTIES) {
            java.util.Map<String, Object> properties = EditorProperties.PROPERTIES.get(this);
            return properties == null ? null : properties.get(key);
        }
    }

    /** Keeps a value with this editor under the key; null removes it. */
    default void putProperty(String key, Object value) {
        synchronized (EditorProperties.PROPERTIES) {
            java.util.Map<String, Object> properties = EditorProperties.PROPERTIES.get(this);
            if (properties == null) {
                EditorProperties.PROPERTIES.put(this, properties = new java.util.HashMap<String, Object>());
            }
            if (value == null) {
                properties.remove(key);
            } else {
                properties.put(key, value);
            }
        }
    }

    /** Asks the editor to build its toolstrip tab again with the given state; editors here have none. */
    default void refreshToolstrip(EditorToolstripOptions options) {
    }

    /** Puts the caret at the declaration of the named function (of the named file, if given). */
    default void goToFunction(String functionName, String fileName) {
        throw new UnsupportedOperationException("This editor holds no functions.");
    }
}

/** The values plug-ins keep with each editor, while the editor lives. */
final class EditorProperties {
    static final java.util.Map<Editor, java.util.Map<String, Object>> PROPERTIES =
            new java.util.WeakHashMap<Editor, java.util.Map<String, Object>>();

    private EditorProperties() {
    }
}

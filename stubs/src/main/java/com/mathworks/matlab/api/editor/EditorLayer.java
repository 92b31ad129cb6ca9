package com.mathworks.matlab.api.editor;

import com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider;
import java.util.List;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import org.netbeans.editor.ext.ExtEditorUI;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.EditorLayer (in no part): a
 * layer an editor's text component carries (code analyzer marks, highlights, messages). Called members
 * only; the layers of the part implement it.
 */
public interface EditorLayer {
    void enable(JTextComponent component);

    void disable();

    void updateDocuments(Document oldDocument, Document newDocument);

    String getLayerName();

    boolean supportsMessageBar();

    EditorMessageBarContributor getMessageBarContributor();

    default boolean supportsHighlighting() {
        return false;
    }

    default EditorHighlighterProvider getEditorHighlighterProvider() {
        return null;
    }

    void settingsChanged(String settingName, ExtEditorUI editorUI);

    void cleanup();

    List<? extends EditorMessage> getMessagesAtPosition(int start, int end);
}

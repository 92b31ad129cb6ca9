/*
 * Adapts an AbstractCoderMessageBarContributor into an editor layer that offers only a message
 * bar: highlighting is switched off and the lifecycle hooks do nothing. Messages for a range are
 * read from the contributor's CoderMessageModel each time they are requested.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.ext.ExtEditorUI;

/**
 * Defines a single editor layer whose messages come from the
 * {@link AbstractCoderMessageBarContributor}.
 */
public class CoderMessageLayer implements EditorLayer {

    private final AbstractCoderMessageBarContributor fContributor;
    private final String fLayerName;

    CoderMessageLayer(final AbstractCoderMessageBarContributor contributor, final String layerName) {
        fContributor = contributor;
        fLayerName = layerName;
    }

    /**
     * The layer keeps no per-editor state, so enabling, disabling and document swaps need no work.
     */
    public void enable(final JTextComponent component) {}
    public void disable() {}
    public void updateDocuments(final Document oldDocument, final Document newDocument) {}


    @Override
    public String getLayerName() {
        return fLayerName;
    }

    public boolean supportsMessageBar() {
        return true;
    }

    public EditorMessageBarContributor getMessageBarContributor() {
        return fContributor;
    }

    public boolean supportsHighlighting() {
        return false;
    }

    public EditorHighlighterProvider getEditorHighlighterProvider() {
        // Returns null, in line with supportsHighlighting returning false.
        return null;
    }

    public void settingsChanged(final String rulerName, final ExtEditorUI editorUI) {}
    public void cleanup() {}

    /**
     * Returns a new list on each call holding only the messages lying wholly inside the range; for
     * range 10–20, a message at 12–18 or 10–20 is kept and one at 8–15 is not. The list is empty
     * when the model has no messages.
     */
    public List<? extends EditorMessage> getMessagesAtPosition(final int startPos, final int endPos) {
        List<EditorMessage> filteredList = new ArrayList<EditorMessage>();

        CoderMessageModel coderMessageModel = fContributor.getModel();
        for (int ii = 0; ii < coderMessageModel.getMessageCount(); ii++) {
            EditorMessage message = coderMessageModel.getMessageAt(ii);
            // Only display a message if the selected text completely surrounds
            // the message, either it is equal to the message start and end points,
            // or it completely circumscribes the message.
            if (message.getStartPosition() >= startPos && message.getEndPosition() <= endPos) {
                filteredList.add(message);
            }
        }
        return filteredList;
    }

}

package com.mathworks.mde.liveeditor.widget.rtc;

/*
 * Stand-in for the host live editor's document model com.mathworks.mde.liveeditor.widget.rtc.RichDocument
 * (in no part; the live editor's web document is the host's). Called members only.
 */
public interface RichDocument {
    /** The key that names the document on the message channels. */
    String getUniqueKey();

    /** Whether the document's content has finished loading. */
    boolean isLoaded();

    void addDocumentListener(DocumentEvent.EventType type, DocumentListener listener);

    void removeDocumentListener(DocumentEvent.EventType type, DocumentListener listener);
}

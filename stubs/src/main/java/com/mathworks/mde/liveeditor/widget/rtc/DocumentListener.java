package com.mathworks.mde.liveeditor.widget.rtc;

/*
 * Stand-in for the host live editor's document listener com.mathworks.mde.liveeditor.widget.rtc.DocumentListener
 * (in no part). Called members only.
 */
public interface DocumentListener {
    void documentChanged(DocumentEvent event);
}

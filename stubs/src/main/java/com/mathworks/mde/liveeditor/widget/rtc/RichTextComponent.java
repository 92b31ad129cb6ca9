package com.mathworks.mde.liveeditor.widget.rtc;

/*
 * Stand-in for the host live editor's rich text view, which LiveEditorClient.getRichTextComponent gives
 * (in no part). Called members only.
 */
public interface RichTextComponent {
    RichDocument getDocument();
}

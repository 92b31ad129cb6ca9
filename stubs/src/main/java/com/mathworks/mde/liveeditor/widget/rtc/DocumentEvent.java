package com.mathworks.mde.liveeditor.widget.rtc;

import java.util.EventObject;

/*
 * Stand-in for the host live editor's document event com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent
 * (in no part). Called members only.
 */
public class DocumentEvent extends EventObject {
    public enum EventType {
        /** The document's content has finished loading. */
        LOADING_COMPLETE
    }

    public DocumentEvent(RichDocument source) {
        super(source);
    }
}

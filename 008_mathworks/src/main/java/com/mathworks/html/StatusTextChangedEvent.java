package com.mathworks.html;

/**
 * A browser's new status text (for example the link under the pointer).
 */
public class StatusTextChangedEvent {
    private final String fText;

    public StatusTextChangedEvent(String text) {
        fText = text;
    }

    public String getStatusText() {
        return fText;
    }
}

package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * an alert the browser is about to show (type 0 is a plain message); blockPromptDialog keeps it from showing. */
public class PromptEvent {
    private final int fType;
    private final String fText;
    private boolean fBlocked = false;

    public PromptEvent(int type, String text) {
        fType = type;
        fText = text;
    }

    public int getDialogType() {
        return fType;
    }

    public String getDialogText() {
        return fText;
    }

    public void blockPromptDialog() {
        fBlocked = true;
    }

    public boolean isBlocked() {
        return fBlocked;
    }
}

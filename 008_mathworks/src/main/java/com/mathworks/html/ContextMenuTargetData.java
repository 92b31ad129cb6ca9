package com.mathworks.html;

/**
 * What a browser's context menu was opened on: the link under the pointer (or null) and the
 * selected text (or null).
 */
public class ContextMenuTargetData {
    private final Url fLinkUrl;
    private final String fSelectedText;

    public ContextMenuTargetData(Url linkUrl, String selectedText) {
        fLinkUrl = linkUrl;
        fSelectedText = selectedText;
    }

    public Url getLinkUrl() {
        return fLinkUrl;
    }

    public String getSelectedText() {
        return fSelectedText;
    }
}

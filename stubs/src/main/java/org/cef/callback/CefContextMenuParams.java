package org.cef.callback;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * where and on what a context menu opens. Called members only. */
public class CefContextMenuParams {
    private final int fX;
    private final int fY;
    private final String fLinkUrl;
    private final String fSelectionText;

    public CefContextMenuParams(int x, int y, String linkUrl, String selectionText) {
        fX = x;
        fY = y;
        fLinkUrl = linkUrl;
        fSelectionText = selectionText;
    }

    public int getXCoord() {
        return fX;
    }

    public int getYCoord() {
        return fY;
    }

    public String getLinkUrl() {
        return fLinkUrl;
    }

    public String getSelectionText() {
        return fSelectionText;
    }
}
